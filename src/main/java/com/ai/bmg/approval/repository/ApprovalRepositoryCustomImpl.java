/*
 * Builds native SQL over BP_APPROVAL for approval searches and marks approvals read. Each search
 * method concatenates one branch per business type. Each branch joins the approval rows to the
 * table that supplies a display NAME. The method then binds the named parameters through the
 * shared helper and turns each nine-column row into a map keyed by column name. The tests that add
 * :state, :startDate/:endDate and :search to the SQL are the same tests the helper uses to bind
 * them, so the two must change together.
 */
package com.ai.bmg.approval.repository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.transaction.Transactional;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
@Transactional
public class ApprovalRepositoryCustomImpl implements ApprovalRepositoryCustom {

  /**
   * The container injects this EntityManager. Both searches and the update create their native
   * queries on it.
   */
  @PersistenceContext
  private EntityManager entityManager;

  @Override
  public List<Map> findMyApprovalBySearch(String userId ,String search,String state,String type,String startDate,String endDate) throws Exception {
    StringBuilder sql = new StringBuilder();
    // An empty type builds all five branches joined by "union all"; a known type builds only its
    // own branch; an unknown type builds no branch, so no query runs and an empty list is returned.
    if (StringUtils.isEmpty(type) || "tenantAuthorizationApply".equals(type)) { // 租户授权申请
    	 // The innermost select limits BP_APPROVAL to this type and this user. t1 then gets the
    	 // tenant NAME by left join, so an approval with no matching tenant row still appears,
    	 // with a null NAME.
    	 sql.append(" select * from (select t1.*,t2.NAME from ( ")
         .append(" select APPROVAL_ID,BIZ_OBJECT_TYPE,BIZ_OBJECT_ID,CREATE_OP_ID,APPROVAL_OP_ID,STATE,CONTENT,DONE_DATE from BP_APPROVAL ")
         .append(" where (APPROVAL_OP_ID = :userId or CREATE_OP_ID = :userId ) ")
         .append(" and BIZ_OBJECT_TYPE = 'tenantAuthorizationApply' ");
		// State is appended only when given, and bindSearchParameters binds :state under the same
		// test. Calling setParameter for a name that is absent from the SQL throws
		// IllegalArgumentException.
		if (StringUtils.isNotEmpty(state)) {
			sql.append(" and STATE = :state ");
		}
		// The date filter needs both bounds; with only one, no date condition is added.
		// create_date is rendered as yyyy-mm-dd text and compared as a string with an inclusive
		// between. The inputs must therefore use that zero-padded format for string order to match
		// calendar order.
		if(StringUtils.isNotEmpty(startDate)&&StringUtils.isNotEmpty(endDate)) {
			sql.append(" and to_char(create_date,'yyyy-mm-dd') between :startDate and :endDate ");
		}
		// Ordering by DONE_DATE happens inside each branch's subquery. The outer select and the
		// union add no order by of their own.
		sql.append(" order by DONE_DATE desc ) t1");
		sql.append(" left join  BP_TENANT t2 on t1.BIZ_OBJECT_ID = t2.TENANT_ID )");
		// The name filter sits outside the join because NAME exists only after it. With search
		// "pay", the bound pattern is %pay%, which matches any NAME containing pay.
		if (StringUtils.isNotEmpty(search)) {
			sql.append(" where NAME like :search ");
		}		
    }   
    // With no type, union all separates consecutive branches. The five selects have the same
    // nine-column shape, so their rows concatenate into one result.
    if (StringUtils.isEmpty(type)) {
	    sql.append(" union all");
	}
    if (StringUtils.isEmpty(type) || "scenarioAuthorizationApply".equals(type)) { // 场景授权申请
    	sql.append(" select * from (select t1.*,t2.NAME from ( ")
        .append(" select APPROVAL_ID,BIZ_OBJECT_TYPE,BIZ_OBJECT_ID,CREATE_OP_ID,APPROVAL_OP_ID,STATE,CONTENT,DONE_DATE from BP_APPROVAL ")
        .append(" where (APPROVAL_OP_ID = :userId or CREATE_OP_ID = :userId ) ")
        .append(" and BIZ_OBJECT_TYPE = 'scenarioAuthorizationApply' ");
		if (StringUtils.isNotEmpty(state)) {
			sql.append(" and STATE = :state ");
		}
		if(StringUtils.isNotEmpty(startDate)&&StringUtils.isNotEmpty(endDate)) {
			sql.append(" and to_char(create_date,'yyyy-mm-dd') between :startDate and :endDate ");
		}
		sql.append(" order by DONE_DATE desc ) t1");
		sql.append(" left join  BP_SCENARIO t2 on t1.BIZ_OBJECT_ID = t2.SCENARIO_ID) ");
	    if (StringUtils.isNotEmpty(search)) {
			sql.append(" where NAME like :search ");
		}
	} 
    if (StringUtils.isEmpty(type)) {
	    sql.append(" union all");
	}
    if (StringUtils.isEmpty(type) || "abilityOnlineApply".equals(type)) { // 能力上架申请
    	sql.append(" select * from (select t1.*,t2.NAME from ( ")
        .append(" select APPROVAL_ID,BIZ_OBJECT_TYPE,BIZ_OBJECT_ID,CREATE_OP_ID,APPROVAL_OP_ID,STATE,CONTENT,DONE_DATE from BP_APPROVAL ")
        .append(" where (APPROVAL_OP_ID = :userId or CREATE_OP_ID = :userId ) ")
        .append(" and BIZ_OBJECT_TYPE = 'abilityOnlineApply' ");
		if (StringUtils.isNotEmpty(state)) {
			sql.append(" and STATE = :state ");
		}
		if(StringUtils.isNotEmpty(startDate)&&StringUtils.isNotEmpty(endDate)) {
			sql.append(" and to_char(create_date,'yyyy-mm-dd') between :startDate and :endDate ");
		}
		sql.append(" order by DONE_DATE desc ) t1");
		sql.append(" left join  BP_ABILITY t2 on t1.BIZ_OBJECT_ID = t2.ABILITY_ID) ");
	    if (StringUtils.isNotEmpty(search)) {
			sql.append(" where NAME like :search ");
		}
	} 
    if (StringUtils.isEmpty(type)) {
	    sql.append(" union all");
	}
    if (StringUtils.isEmpty(type) || "tenantSubscribeScenarioApply".equals(type)) { // 租户订阅场景申请
    	// For this type NAME is not a column. It is a phrase built with || from fixed words plus
    	// the tenant and scenario names, so a search matches against that whole phrase.
    	sql.append(" select * from (select t1.*, '租户' || tt.tenant_name || '申请订阅' || '场景' || tt.scenario_name NAME from ( ")
        .append(" select APPROVAL_ID,BIZ_OBJECT_TYPE,BIZ_OBJECT_ID,CREATE_OP_ID,APPROVAL_OP_ID,STATE,CONTENT,DONE_DATE from BP_APPROVAL ")
        .append(" where (APPROVAL_OP_ID = :userId or CREATE_OP_ID = :userId ) ")
        .append(" and BIZ_OBJECT_TYPE = 'tenantSubscribeScenarioApply' ");
		if (StringUtils.isNotEmpty(state)) {
			sql.append(" and STATE = :state ");
		}
		if(StringUtils.isNotEmpty(startDate)&&StringUtils.isNotEmpty(endDate)) {
			sql.append(" and to_char(create_date,'yyyy-mm-dd') between :startDate and :endDate ");
		}
		sql.append(" order by DONE_DATE desc ) t1");
		// The apply record is joined to its tenant and its scenario to supply both names. For this
		// type, BIZ_OBJECT_ID is matched against apply_id.
		sql.append(" left join (select t2.apply_id, t3.name tenant_name, t4.name scenario_name from BP_TENANT_SCENARIOS_APPLY t2, BP_TENANT t3, BP_SCENARIO t4 where t2.tenant_id = t3.tenant_id and t2.scenario_id = t4.scenario_id) tt on t1.BIZ_OBJECT_ID = tt.apply_id) ");
	    if (StringUtils.isNotEmpty(search)) {
			sql.append(" where NAME like :search ");
		}
	} 
    if (StringUtils.isEmpty(type)) {
	    sql.append(" union all");
	}
    if (StringUtils.isEmpty(type) || "domainServiceOnlineApply".equals(type)) { // 领域服务上架申请
    	sql.append(" select * from (select t1.*,t2.NAME from ( ")
        .append(" select APPROVAL_ID,BIZ_OBJECT_TYPE,BIZ_OBJECT_ID,CREATE_OP_ID,APPROVAL_OP_ID,STATE,CONTENT,DONE_DATE from BP_APPROVAL ")
        .append(" where (APPROVAL_OP_ID = :userId or CREATE_OP_ID = :userId ) ")
        .append(" and BIZ_OBJECT_TYPE = 'domainServiceOnlineApply' ");
		if (StringUtils.isNotEmpty(state)) {
			sql.append(" and STATE = :state ");
		}
		if(StringUtils.isNotEmpty(startDate)&&StringUtils.isNotEmpty(endDate)) {
			sql.append(" and to_char(create_date,'yyyy-mm-dd') between :startDate and :endDate ");
		}
		sql.append(" order by DONE_DATE desc ) t1");
		sql.append(" left join  BP_DOMAIN_SERVICE t2 on t1.BIZ_OBJECT_ID = t2.DOMAIN_SERVICE_ID) ");
	    if (StringUtils.isNotEmpty(search)) {
			sql.append(" where NAME like :search ");
		}
	} 
   
    
    // Reached when type is non-empty but matches none of the five known values, so no branch was
    // appended.
    if (sql.length() == 0) {
      return new ArrayList<>();
    }
    Query query = entityManager.createNativeQuery(sql.toString());
    // Binds parameters using the same emptiness tests that chose the SQL clauses, so each
    // placeholder in the text gets a value. userId is always bound, since every branch uses it.
    bindSearchParameters(query, userId, search, state, startDate, endDate);
    List list = query.getResultList();
    List<Map> retList = new ArrayList<>();
    if (null != list && list.size() > 0) {
      for (Object obj : list) {
        // A native query selecting several columns yields Object[] rows. Indexes 0 to 7 follow the
        // inner select list and index 8 is NAME; any other row shape is skipped.
        if (obj instanceof Object[]) {
          Object[] arr = (Object[]) obj;
          Map map = new HashMap<>();
          map.put("APPROVAL_ID", arr[0]);
          map.put("BIZ_OBJECT_TYPE", arr[1]);
          map.put("BIZ_OBJECT_ID", arr[2]);
          map.put("CREATE_OP_ID", arr[3]);
          map.put("APPROVAL_OP_ID", arr[4]);
          map.put("STATE", arr[5]);
          map.put("CONTENT", arr[6]);
          map.put("DONE_DATE", arr[7]);
          
          map.put("NAME", arr[8]);
          retList.add(map);
        }
      }
    }
    return retList;
  }
  
  @Override
  public List<Map> findApprovalBySearch(String userId ,String search,String state,String type,String startDate,String endDate) throws Exception {
	StringBuilder sql = new StringBuilder();
	if (StringUtils.isEmpty(type) || "tenantAuthorizationApply".equals(type)) { // 租户授权申请
		sql.append(" select * from (select t1.*,t2.NAME from ( ")
	    .append(" select APPROVAL_ID,BIZ_OBJECT_TYPE,BIZ_OBJECT_ID,CREATE_OP_ID,APPROVAL_OP_ID,STATE,CONTENT,DONE_DATE from BP_APPROVAL ")
	    .append(" where (APPROVAL_OP_ID = :userId or CREATE_OP_ID = :userId ) ")
	    .append(" and BIZ_OBJECT_TYPE = 'tenantAuthorizationApply' ");
		if (StringUtils.isNotEmpty(state)) {
			sql.append(" and STATE = :state ");
		}
		if(StringUtils.isNotEmpty(startDate)&&StringUtils.isNotEmpty(endDate)) {
			sql.append(" and to_char(create_date,'yyyy-mm-dd') between :startDate and :endDate ");
		}
		sql.append(" order by DONE_DATE desc ) t1");
		sql.append(" left join  BP_TENANT t2 on t1.BIZ_OBJECT_ID = t2.TENANT_ID) ");
		if (StringUtils.isNotEmpty(search)) {
			sql.append(" where NAME like :search ");
		}			
	}
	// As above, union all goes between branches only when all five are built.
	if (StringUtils.isEmpty(type)) {
	    sql.append(" union all");
	}
	if (StringUtils.isEmpty(type) || "scenarioAuthorizationApply".equals(type)) { // 场景授权申请
		sql.append(" select * from (select t1.*,t2.NAME from ( ")
	       .append(" select APPROVAL_ID,BIZ_OBJECT_TYPE,BIZ_OBJECT_ID,CREATE_OP_ID,APPROVAL_OP_ID,STATE,CONTENT,DONE_DATE from BP_APPROVAL ")
	   	   .append(" where (APPROVAL_OP_ID = :userId or CREATE_OP_ID = :userId ) ")
	   	   .append(" and BIZ_OBJECT_TYPE = 'scenarioAuthorizationApply' ");
		if (StringUtils.isNotEmpty(state)) {
			sql.append(" and STATE = :state ");
		}
		if(StringUtils.isNotEmpty(startDate)&&StringUtils.isNotEmpty(endDate)) {
			sql.append(" and to_char(create_date,'yyyy-mm-dd') between :startDate and :endDate ");
		}
		sql.append(" order by DONE_DATE desc ) t1");
		sql.append(" left join  BP_SCENARIO t2 on t1.BIZ_OBJECT_ID = t2.SCENARIO_ID) ");
		if (StringUtils.isNotEmpty(search)) {
			sql.append(" where NAME like :search ");
		}
	} 
	if (StringUtils.isEmpty(type)) {
	    sql.append(" union all");
	}
	if (StringUtils.isEmpty(type) || "abilityOnlineApply".equals(type)) { // 能力上架申请
		sql.append(" select * from (select t1.*,t2.NAME from ( ")
	       .append(" select APPROVAL_ID,BIZ_OBJECT_TYPE,BIZ_OBJECT_ID,CREATE_OP_ID,APPROVAL_OP_ID,STATE,CONTENT,DONE_DATE from BP_APPROVAL ")
	   	   .append(" where (APPROVAL_OP_ID = :userId or CREATE_OP_ID = :userId ) ")
	   	   .append(" and BIZ_OBJECT_TYPE = 'abilityOnlineApply' ");
		if (StringUtils.isNotEmpty(state)) {
			sql.append(" and STATE = :state ");
		}
		if(StringUtils.isNotEmpty(startDate)&&StringUtils.isNotEmpty(endDate)) {
			sql.append(" and to_char(create_date,'yyyy-mm-dd') between :startDate and :endDate ");
		}
		sql.append(" order by DONE_DATE desc ) t1");
		sql.append(" left join BP_ABILITY t2 on t1.BIZ_OBJECT_ID = t2.ABILITY_ID) ");
		if (StringUtils.isNotEmpty(search)) {
			sql.append(" where NAME like :search ");
		}
	} 
	if (StringUtils.isEmpty(type)) {
	    sql.append(" union all");
	}
	if (StringUtils.isEmpty(type) || "tenantSubscribeScenarioApply".equals(type)) { // 租户订阅场景申请
		// NAME here is the same concatenated tenant/scenario phrase as in the other search.
		sql.append(" select * from (select t1.*, '租户' || tt.tenant_name || '申请订阅' || '场景' || tt.scenario_name NAME from ( ")
	    .append(" select APPROVAL_ID,BIZ_OBJECT_TYPE,BIZ_OBJECT_ID,CREATE_OP_ID,APPROVAL_OP_ID,STATE,CONTENT,DONE_DATE from BP_APPROVAL ")
	    .append(" where (APPROVAL_OP_ID = :userId or CREATE_OP_ID = :userId ) ")
	    .append(" and BIZ_OBJECT_TYPE = 'tenantSubscribeScenarioApply' ");
		if (StringUtils.isNotEmpty(state)) {
			sql.append(" and STATE = :state ");
		}
		if(StringUtils.isNotEmpty(startDate)&&StringUtils.isNotEmpty(endDate)) {
			sql.append(" and to_char(create_date,'yyyy-mm-dd') between :startDate and :endDate ");
		}
		sql.append(" order by DONE_DATE desc ) t1");
		sql.append(" left join (select t2.apply_id, t3.name tenant_name, t4.name scenario_name from BP_TENANT_SCENARIOS_APPLY t2, BP_TENANT t3, BP_SCENARIO t4 where t2.tenant_id = t3.tenant_id and t2.scenario_id = t4.scenario_id) tt on t1.BIZ_OBJECT_ID = tt.apply_id) ");
		if (StringUtils.isNotEmpty(search)) {
			sql.append(" where NAME like :search ");
		}
	}   
	if (StringUtils.isEmpty(type)) {
	    sql.append(" union all");
	}
	if (StringUtils.isEmpty(type) || "domainServiceOnlineApply".equals(type)) { // 领域服务上架申请
		sql.append(" select * from (select t1.*,t2.NAME from ( ")
	    .append(" select APPROVAL_ID,BIZ_OBJECT_TYPE,BIZ_OBJECT_ID,CREATE_OP_ID,APPROVAL_OP_ID,STATE,CONTENT,DONE_DATE from BP_APPROVAL ")
	    .append(" where (APPROVAL_OP_ID = :userId or CREATE_OP_ID = :userId ) ")
	    .append(" and BIZ_OBJECT_TYPE = 'domainServiceOnlineApply' ");
		if (StringUtils.isNotEmpty(state)) {
			sql.append(" and STATE = :state ");
		}
		if(StringUtils.isNotEmpty(startDate)&&StringUtils.isNotEmpty(endDate)) {
			sql.append(" and to_char(create_date,'yyyy-mm-dd') between :startDate and :endDate ");
		}
		sql.append(" order by DONE_DATE desc ) t1");
		sql.append(" left join  BP_DOMAIN_SERVICE t2 on t1.BIZ_OBJECT_ID = t2.DOMAIN_SERVICE_ID) ");
		if (StringUtils.isNotEmpty(search)) {
			sql.append(" where NAME like :search ");
		}
	}
    // An unknown non-empty type leaves the SQL empty, and an empty list is returned without
    // querying.
    if (sql.length() == 0) {
      return new ArrayList<>();
    }
    Query query = entityManager.createNativeQuery(sql.toString());
    // Must follow the SQL building so the bound names match the placeholders that were appended.
    bindSearchParameters(query, userId, search, state, startDate, endDate);
    List list = query.getResultList();
    List<Map> retList = new ArrayList<>();
    if (null != list && list.size() > 0) {
      for (Object obj : list) {
        // Rows map positionally: the eight BP_APPROVAL columns, then NAME at index 8.
        if (obj instanceof Object[]) {
          Object[] arr = (Object[]) obj;
          Map map = new HashMap<>();
          map.put("APPROVAL_ID", arr[0]);
          map.put("BIZ_OBJECT_TYPE", arr[1]);
          map.put("BIZ_OBJECT_ID", arr[2]);
          map.put("CREATE_OP_ID", arr[3]);
          map.put("APPROVAL_OP_ID", arr[4]);
          map.put("STATE", arr[5]);
          map.put("CONTENT", arr[6]);
          map.put("DONE_DATE", arr[7]);
          
          map.put("NAME", arr[8]);
          retList.add(map);
        }
      }
    }
    return retList;
  }

  // 绑定查询语句中使用的命名参数
  private void bindSearchParameters(Query query, String userId, String search, String state, String startDate, String endDate) {
    // Bound unconditionally because every branch references :userId, and the helper only runs on a
    // non-empty query.
    query.setParameter("userId", userId);
    if (StringUtils.isNotEmpty(state)) {
      query.setParameter("state", state);
    }
    // Both dates are bound together or not at all, matching the SQL rule that adds the between
    // clause only when both are present.
    if (StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(endDate)) {
      query.setParameter("startDate", startDate);
      query.setParameter("endDate", endDate);
    }
    if (StringUtils.isNotEmpty(search)) {
      // Wraps the term in % so that like matches it anywhere in NAME. Any % or _ typed inside
      // search still acts as a wildcard.
      query.setParameter("search", "%" + search + "%");
    }
  }

/**
 * Marks the listed approvals as read and returns the number of rows the update changed.
 */
@Override
public int setApprovalReadByIds(String ids) throws Exception {
	 // ids 为逗号分隔的审批ID
	 List<String> idList = new ArrayList<>();
	 // Example: "a, b,,c" splits into a, " b" and c, since split drops the empty token. Blank
	 // entries are skipped and the rest trimmed, giving [a, b, c]. A null ids becomes "" and
	 // yields no entries.
	 for (String id : StringUtils.split(StringUtils.defaultString(ids), ',')) {
		 if (StringUtils.isNotBlank(id)) {
			 idList.add(id.trim());
		 }
	 }
	 // With no ids the in list would be empty, so the method returns 0 without running any SQL.
	 if (idList.isEmpty()) {
		 return 0;
	 }
	 // Besides setting IS_READ_RESULT to 1, the update sets DONE_DATE to the database clock. That
	 // moves these rows in every DONE_DATE ordering used by the searches and by
	 // ApprovalRepository.
	 String sql = " update BP_APPROVAL "
		 		+ " set IS_READ_RESULT = 1,DONE_DATE = SYSDATE "
		 		+ " where APPROVAL_ID in ("
		 		+ ":ids"
		 		+ " ) ";
	 // The list is bound as one collection-valued parameter, which the persistence provider
	 // expands into one placeholder per id inside the in clause.
	 int total = entityManager.createNativeQuery(sql).setParameter("ids", idList).executeUpdate();
	return total;
}
}
