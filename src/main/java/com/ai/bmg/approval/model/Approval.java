/*
 * Holds one approval request: a business object given by a type string and an id, the operator who
 * raised it and the one who must decide, its state, and whether the raiser has read the outcome.
 * Repositories read and write every column through the plain getters and setters below, with no
 * logic in between.
 */
package com.ai.bmg.approval.model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * An approval request on table BP_APPROVAL; both enums are kept as their ordinals.
 */
@Entity
@Table(name = "BP_APPROVAL")
public class Approval {
  /**
   * Declaration order fixes the stored number: WAITING 0, APPROVED 1, REJECTED 2. Reordering or
   * inserting constants would change the meaning of saved rows, and the tests pass "1" to the
   * search to select APPROVED rows.
   */
  public enum STATE { WAITING, APPROVED, REJECTED }

  /**
   * UNREAD is stored as 0 and READ as 1, so the same ordering caution applies here.
   */
  public enum IS_READ_RESULT { UNREAD, READ }

  /**
   * Filled by the database's identity column on insert, so it stays null until the entity is
   * saved.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long approvalId;
  private String bizObjectType;
  private Long bizObjectId;
  private String createOpId;
  private String approvalOpId;
  private STATE state;
  private String content;
  private Date createDate;
  private Date doneDate;
  private IS_READ_RESULT isReadResult;

  public Long getApprovalId() {
    return approvalId;
  }

  public void setApprovalId(Long approvalId) {
    this.approvalId = approvalId;
  }

  public String getBizObjectType() {
    return bizObjectType;
  }

  public void setBizObjectType(String bizObjectType) {
    this.bizObjectType = bizObjectType;
  }

  public Long getBizObjectId() {
    return bizObjectId;
  }

  public void setBizObjectId(Long bizObjectId) {
    this.bizObjectId = bizObjectId;
  }

  public String getCreateOpId() {
    return createOpId;
  }

  public void setCreateOpId(String createOpId) {
    this.createOpId = createOpId;
  }

  public String getApprovalOpId() {
    return approvalOpId;
  }

  public void setApprovalOpId(String approvalOpId) {
    this.approvalOpId = approvalOpId;
  }

  public STATE getState() {
    return state;
  }

  public void setState(STATE state) {
    this.state = state;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public Date getCreateDate() {
    return createDate;
  }

  public void setCreateDate(Date createDate) {
    this.createDate = createDate;
  }

  public Date getDoneDate() {
    return doneDate;
  }

  public void setDoneDate(Date doneDate) {
    this.doneDate = doneDate;
  }

  public IS_READ_RESULT getIsReadResult() {
    return isReadResult;
  }

  public void setIsReadResult(IS_READ_RESULT isReadResult) {
    this.isReadResult = isReadResult;
  }
}
