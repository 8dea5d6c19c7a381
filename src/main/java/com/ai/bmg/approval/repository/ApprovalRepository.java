/*
 * Spring Data repository for Approval rows. Its two finder queries are derived from the method
 * names: the creator's rows whose state differs from the one given, or the approver's rows in a
 * given state, each filtered by read flag and ordered by doneDate, newest first.
 */
package com.ai.bmg.approval.repository;

import com.ai.abc.jpa.repository.CustomRepository;
import com.ai.bmg.approval.model.Approval;

import java.io.Serializable;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface ApprovalRepository extends CustomRepository<Approval, Serializable> {
  List<Approval> findByCreateOpIdAndStateNotAndIsReadResultOrderByDoneDateDesc(String createOpId,Approval.STATE state, Approval.IS_READ_RESULT isReadResult)
      throws Exception;

  List<Approval> findByApprovalOpIdAndStateAndIsReadResultOrderByDoneDateDesc(String approvalOpId, Approval.STATE state, Approval.IS_READ_RESULT isReadResult)
      throws Exception;

}
