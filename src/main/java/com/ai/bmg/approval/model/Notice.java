/*
 * Maps one notice with a title and three timestamps. validDate and expireDate bound the period in
 * which the notice is current, and doneDate is a separate timestamp. The tests filter notices by
 * where now falls relative to that period.
 */
package com.ai.bmg.approval.model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A notice on table BP_NOTICE, current between validDate and expireDate.
 */
@Entity
@Table(name = "BP_NOTICE")
public class Notice {
  /**
   * A primitive long, so an unsaved notice has id 0, and the tests pass 0 when they want no id
   * filter.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private long id;
  private String noticeTitle;
  private Date validDate;
  private Date expireDate;
  private Date doneDate;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getNoticeTitle() {
    return noticeTitle;
  }

  public void setNoticeTitle(String noticeTitle) {
    this.noticeTitle = noticeTitle;
  }

  public Date getValidDate() {
    return validDate;
  }

  public void setValidDate(Date validDate) {
    this.validDate = validDate;
  }

  public Date getExpireDate() {
    return expireDate;
  }

  public void setExpireDate(Date expireDate) {
    this.expireDate = expireDate;
  }

  public Date getDoneDate() {
    return doneDate;
  }

  public void setDoneDate(Date doneDate) {
    this.doneDate = doneDate;
  }
}
