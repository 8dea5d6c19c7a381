/*
 * Searches notices with a JPA Criteria query. It adds one predicate per supplied filter, combines
 * them with and, and orders the results by doneDate, newest first. With no filters the conjunction
 * is empty, so every notice is returned.
 */
package com.ai.bmg.approval.repository;

import com.ai.bmg.approval.model.Notice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class NoticeRepositoryCustomImpl implements NoticeRepositoryCustom{
	@PersistenceContext
	private EntityManager entityManager;
	
	@Override
	public List<Notice> findNoticeInfos(long id, String noticeTitle,String examineStatus) {
		CriteriaBuilder cb = this.entityManager.getCriteriaBuilder();
		CriteriaQuery<Notice> query = cb.createQuery(Notice.class);
		Root<Notice> root = query.from(Notice.class);
				
		List<Predicate> predicates = new ArrayList<>();
		// An id of 0 or below means no id filter.
		if (id > 0) {
			Predicate idMatch = cb.equal(root.get("id"), id);
			predicates.add(idMatch);
		}
		
		if (StringUtils.isNotBlank(noticeTitle)) {
			Predicate titleMatch = cb.like(root.get("noticeTitle"), "%" + noticeTitle + "%");
			predicates.add(titleMatch);
		}
		if (StringUtils.isNotBlank(examineStatus)) {
			// A single current instant is taken, so both bounds in status 1 compare against the
			// same moment.
			Date nowDate = new Date();
			// Status 1 keeps notices where validDate <= now <= expireDate. Status 3 keeps those
			// not yet valid, and 4 those already expired. Any other value adds no date predicate.
			if ("1".equals(examineStatus)) {
				Predicate validDateMatch = cb.lessThanOrEqualTo(root.<Date> get("validDate"), nowDate);
				predicates.add(cb.greaterThanOrEqualTo(root.<Date>get("expireDate"),nowDate));
				predicates.add(validDateMatch);
			} else if ("3".equals(examineStatus)) {
				Predicate validDateMatch = cb.greaterThan(root.<Date> get("validDate"), nowDate);
				predicates.add(validDateMatch);
			}  else if ("4".equals(examineStatus)) {
				Predicate expireDateMatch = cb.lessThan(root.<Date> get("expireDate"), nowDate);
				predicates.add(expireDateMatch);
			}
		}

		// An empty predicate array makes cb.and a conjunction that is always true.
		query.where(cb.and(predicates.toArray(new Predicate[] {})));
		query.orderBy(cb.desc(root.<Date> get("doneDate")));
		TypedQuery<Notice> queryResult = this.entityManager.createQuery(query);
		return queryResult.getResultList();
	}
}
