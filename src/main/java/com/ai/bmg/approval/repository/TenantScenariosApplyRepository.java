/*
 * Spring Data repository for tenant scenario subscription applications. It adds two native
 * queries: one finds applications by tenant and scenario, the other lists the scenario ids a
 * tenant applied for in a given status.
 */
package com.ai.bmg.approval.repository;

import com.ai.abc.jpa.repository.CustomRepository;
import com.ai.bmg.approval.model.TenantScenariosApply;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface TenantScenariosApplyRepository extends CustomRepository<TenantScenariosApply, Serializable> {

	/**
	 * Returns every application row for the tenant/scenario pair, so duplicates come back as
	 * several entries.
	 */
	@Query(value = "SELECT *\n"
			+ "  FROM BP_TENANT_SCENARIOS_APPLY \n"
			+ "  WHERE TENANT_ID=:tenantId\n"
			+ "  AND SCENARIO_ID = :scenarioId", nativeQuery = true)
	List<TenantScenariosApply>findByTenantIdScenariosId(@Param("tenantId") Long tenantId,@Param("scenarioId") Long scenarioId) throws Exception;
	
	
	/**
	 * Returns only SCENARIO_ID values, filtered by tenant and by the exact STATUS value.
	 */
	@Query(value="select SCENARIO_ID from BP_TENANT_SCENARIOS_APPLY where TENANT_ID = :tenantId and STATUS = :status", nativeQuery = true)
	List<Long> findApplyScenarioByTenantId(@Param("tenantId") Long tenantId, @Param("status") Integer status);

}
