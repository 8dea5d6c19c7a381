/*
 * Contract for a notice search by id, title fragment and validity status.
 */
package com.ai.bmg.approval.repository;

import com.ai.bmg.approval.model.Notice;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface NoticeRepositoryCustom {
	List<Notice> findNoticeInfos(long id, String noticeTitle,String examineStatus) ;
}
