/*
 * Records one tenant's application for one scenario; the same tenant and scenario pair may appear
 * in several rows with different status values.
 */
package com.ai.bmg.approval.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A tenant's application to subscribe to a scenario, on table BP_TENANT_SCENARIOS_APPLY.
 */
@Entity
@Table(name = "BP_TENANT_SCENARIOS_APPLY")
public class TenantScenariosApply {
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long applyId;
  private Long tenantId;
  private Long scenarioId;
  /**
   * A boxed Integer that can stay null, as the approval tests leave it; the finder for a tenant's
   * applied scenarios matches on it, and the tests use 1 and 0.
   */
  private Integer status;

  public Long getApplyId() {
    return applyId;
  }

  public void setApplyId(Long applyId) {
    this.applyId = applyId;
  }

  public Long getTenantId() {
    return tenantId;
  }

  public void setTenantId(Long tenantId) {
    this.tenantId = tenantId;
  }

  public Long getScenarioId() {
    return scenarioId;
  }

  public void setScenarioId(Long scenarioId) {
    this.scenarioId = scenarioId;
  }

  public Integer getStatus() {
    return status;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }
}
