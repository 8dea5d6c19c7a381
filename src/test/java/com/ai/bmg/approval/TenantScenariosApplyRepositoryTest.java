/*
 * Seeds four applies: two for tenant 1 and scenario 20 with statuses 1 and 0, one for tenant 1 and
 * scenario 21, and one for tenant 2. It then checks the two finders over them.
 */
package com.ai.bmg.approval;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ai.bmg.approval.model.TenantScenariosApply;
import com.ai.bmg.approval.repository.TenantScenariosApplyRepository;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class TenantScenariosApplyRepositoryTest {
  @Autowired private TenantScenariosApplyRepository applyRepository;
  private TenantScenariosApply applied;
  private TenantScenariosApply reapplied;

  private TenantScenariosApply save(long tenantId, long scenarioId, int status) {
    TenantScenariosApply apply = new TenantScenariosApply();
    apply.setTenantId(tenantId);
    apply.setScenarioId(scenarioId);
    apply.setStatus(status);
    return applyRepository.save(apply);
  }

  @BeforeEach
  void setUp() {
    applyRepository.deleteAll();
    applied = save(1, 20, 1);
    reapplied = save(1, 20, 0);
    save(1, 21, 1);
    save(2, 20, 1);
  }

  @Test
  void findByTenantIdScenariosIdReturnsEveryApplyOfThePair() throws Exception {
    List<TenantScenariosApply> rows = applyRepository.findByTenantIdScenariosId(1L, 20L);
    // Both rows of the pair return whatever their status. The ids are sorted before comparing
    // because the finder's order is not asserted, and the expected list assumes identity ids grow
    // with each insert.
    assertEquals(List.of(applied.getApplyId(), reapplied.getApplyId()), rows.stream().map(TenantScenariosApply::getApplyId).sorted().collect(Collectors.toList()));
    assertEquals(Integer.valueOf(0), rows.stream().filter(row -> row.getApplyId().equals(reapplied.getApplyId())).findFirst().get().getStatus());
  }

  @Test
  void findApplyScenarioByTenantIdReturnsScenarioIdsWithThatStatus() {
    // Tenant 1 with status 1 yields scenario ids 20 and 21 as Long values; the status-0 reapply
    // and tenant 2's row are left out.
    assertEquals(List.of(20L, 21L), applyRepository.findApplyScenarioByTenantId(1L, 1).stream().sorted().collect(Collectors.toList()));
  }
}
