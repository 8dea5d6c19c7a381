/*
 * Contract for hand-written approval queries. There are two filtered searches that return
 * column-keyed maps with a display NAME, and a bulk update that marks the given approval ids as
 * read.
 */
package com.ai.bmg.approval.repository;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public interface ApprovalRepositoryCustom {
  /**
   *返回我的审批列表，带租户或场景名称
   */
	List<Map> findMyApprovalBySearch(String userId ,String search,String state,String type,String startDate,String endDate) throws Exception;
	/**
	   *返回审批列表，带租户或场景名称
	   */
	 List<Map> findApprovalBySearch(String userId ,String search,String state,String type,String startDate,String endDate) throws Exception;
	 
	 /**
	 *将前端勾选出来的approvalId 设置已读
	 */
	int setApprovalReadByIds(String ids) throws Exception;

}
