/*
 * Checks the approval repositories against a database that setUp empties and then seeds with one
 * named tenant, scenario, ability and domain service, plus one tenant-scenario apply. Both search
 * finders run the same assertSearch script, so they must give identical results when joining each
 * approval to a display name by bizObjectType and when filtering by user, text, state, type and
 * date range. The remaining tests cover the creator and approver finders and the bulk mark-as-read
 * update.
 */
package com.ai.bmg.approval;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ai.bmg.approval.model.Approval;
import com.ai.bmg.approval.model.TenantScenariosApply;
import com.ai.bmg.approval.repository.ApprovalRepository;
import com.ai.bmg.approval.repository.ApprovalRepositoryCustom;
import com.ai.bmg.approval.repository.TenantScenariosApplyRepository;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class ApprovalRepositoryTest {
  /**
   * Shape shared by both search finders, so assertSearch can take either one as a method
   * reference; the arguments are user id, search text, state, type, start date and end date, and
   * each may be null.
   */
  interface Search {
    List<Map> run(String userId, String search, String state, String type, String startDate, String endDate) throws Exception;
  }

  @Autowired private ApprovalRepository approvalRepository;
  @Autowired private ApprovalRepositoryCustom approvalRepositoryCustom;
  @Autowired private TenantScenariosApplyRepository applyRepository;
  @Autowired private JdbcTemplate jdbc;
  private Long applyId;

  @BeforeEach
  void setUp() {
    // Empties every table the searches read, so each test sees only the rows it seeds.
    for (String table : new String[] {"BP_APPROVAL", "BP_TENANT_SCENARIOS_APPLY", "BP_TENANT", "BP_SCENARIO", "BP_ABILITY", "BP_DOMAIN_SERVICE"}) {
      jdbc.update("delete from " + table);
    }
    // Ids 10, 20, 30 and 40 match the bizObjectId values used in saveFiveTypes, so each approval
    // finds its named row.
    jdbc.update("insert into BP_TENANT values (10, 'T-Alpha')");
    jdbc.update("insert into BP_SCENARIO values (20, 'S-Beta')");
    jdbc.update("insert into BP_ABILITY values (30, 'A-Gamma')");
    jdbc.update("insert into BP_DOMAIN_SERVICE values (40, 'D-Delta')");
    TenantScenariosApply apply = new TenantScenariosApply();
    apply.setTenantId(10L);
    apply.setScenarioId(20L);
    // The apply id comes from the identity column, so it is captured here for the
    // tenantSubscribeScenarioApply approval rather than hard-coded.
    applyId = applyRepository.save(apply).getApplyId();
  }

  private Approval save(String type, Long bizObjectId, String creator, String approver, Approval.STATE state,
      Approval.IS_READ_RESULT read, String createDate, String doneDate) {
    Approval approval = new Approval();
    approval.setBizObjectType(type);
    approval.setBizObjectId(bizObjectId);
    approval.setCreateOpId(creator);
    approval.setApprovalOpId(approver);
    approval.setState(state);
    approval.setIsReadResult(read);
    // Both dates get a fixed 10:00 time, because Timestamp.valueOf needs the full yyyy-mm-dd
    // hh:mm:ss form.
    approval.setCreateDate(Timestamp.valueOf(createDate + " 10:00:00"));
    approval.setDoneDate(Timestamp.valueOf(doneDate + " 10:00:00"));
    return approvalRepository.save(approval);
  }

  /**
   * Seeds one approval per business type for u1, who is the creator in four rows and the approver
   * in the scenario row. A sixth row between u7 and u8 must not appear in u1's results.
   */
  private void saveFiveTypes() {
    save("tenantAuthorizationApply", 10L, "u1", "u9", Approval.STATE.APPROVED, Approval.IS_READ_RESULT.UNREAD, "2023-01-05", "2023-01-06");
    save("scenarioAuthorizationApply", 20L, "u9", "u1", Approval.STATE.WAITING, Approval.IS_READ_RESULT.UNREAD, "2023-02-05", "2023-02-06");
    save("abilityOnlineApply", 30L, "u1", "u9", Approval.STATE.APPROVED, Approval.IS_READ_RESULT.UNREAD, "2023-03-05", "2023-03-06");
    save("tenantSubscribeScenarioApply", applyId, "u1", "u9", Approval.STATE.REJECTED, Approval.IS_READ_RESULT.UNREAD, "2023-04-05", "2023-04-06");
    save("domainServiceOnlineApply", 40L, "u1", "u9", Approval.STATE.WAITING, Approval.IS_READ_RESULT.UNREAD, "2023-05-05", "2023-05-06");
    save("tenantAuthorizationApply", 10L, "u7", "u8", Approval.STATE.APPROVED, Approval.IS_READ_RESULT.UNREAD, "2023-01-05", "2023-01-06");
  }

  /**
   * Maps each row's NAME by its BIZ_OBJECT_TYPE in a sorted map, so keySet comparisons are
   * alphabetical and a type seen twice keeps only its last name.
   */
  private static Map<Object, Object> namesByType(List<Map> rows) {
    Map<Object, Object> names = new TreeMap<>();
    rows.forEach(row -> names.put(row.get("BIZ_OBJECT_TYPE"), row.get("NAME")));
    return names;
  }

  private void assertSearch(Search search) throws Exception {
    saveFiveTypes();
    Map<Object, Object> expected = new TreeMap<>();
    expected.put("tenantAuthorizationApply", "T-Alpha");
    expected.put("scenarioAuthorizationApply", "S-Beta");
    expected.put("abilityOnlineApply", "A-Gamma");
    expected.put("tenantSubscribeScenarioApply", "租户T-Alpha申请订阅场景S-Beta");
    expected.put("domainServiceOnlineApply", "D-Delta");
    // With no filters, u1 gets exactly the five rows where u1 is creator or approver. Each row
    // carries the name from the table its type selects, and the subscribe row's name is built from
    // the apply's tenant and scenario names.
    List<Map> all = search.run("u1", null, null, null, null, null);
    assertEquals(5, all.size());
    assertEquals(expected, namesByType(all));
    assertEquals("u1", all.stream().filter(row -> "abilityOnlineApply".equals(row.get("BIZ_OBJECT_TYPE"))).findFirst().get().get("CREATE_OP_ID"));

    assertEquals(List.of("abilityOnlineApply"), List.copyOf(namesByType(search.run("u1", null, null, "abilityOnlineApply", null, null)).keySet()));
    // An unmatched type yields an empty list, not an error.
    assertEquals(List.of(), search.run("u1", null, null, "unknownApply", null, null));
    // Text search matches the joined name: S-Beta for the scenario row, and the built subscribe
    // name, which contains the scenario name.
    assertEquals(List.of("scenarioAuthorizationApply", "tenantSubscribeScenarioApply"), List.copyOf(namesByType(search.run("u1", "Beta", null, null, null, null)).keySet()));
    // State "1" is the APPROVED ordinal; u1's approved rows are the ability row and the tenant
    // row.
    assertEquals(List.of("abilityOnlineApply", "tenantAuthorizationApply"), List.copyOf(namesByType(search.run("u1", null, "1", null, null, null)).keySet()));
    // The February 1 to March 31 range keeps the scenario row (dated Feb 5 and 6) and the ability
    // row (Mar 5 and 6), and drops the January, April and May rows.
    assertEquals(List.of("abilityOnlineApply", "scenarioAuthorizationApply"), List.copyOf(namesByType(search.run("u1", null, null, null, "2023-02-01", "2023-03-31")).keySet()));
  }

  @Test
  void findMyApprovalBySearchJoinsNamesAndFilters() throws Exception {
    assertSearch(approvalRepositoryCustom::findMyApprovalBySearch);
  }

  @Test
  void findApprovalBySearchJoinsNamesAndFilters() throws Exception {
    assertSearch(approvalRepositoryCustom::findApprovalBySearch);
  }

  @Test
  void searchDropsUnnamedRowsAndNeedsBothDateEnds() throws Exception {
    // No ability row has id 99 and no apply row has id 98, so neither approval has anything to
    // join.
    save("abilityOnlineApply", 99L, "u1", "u9", Approval.STATE.WAITING, Approval.IS_READ_RESULT.UNREAD, "2023-01-05", "2023-01-06");
    save("tenantSubscribeScenarioApply", 98L, "u1", "u9", Approval.STATE.WAITING, Approval.IS_READ_RESULT.UNREAD, "2023-01-05", "2023-01-06");
    // Only a start date is given, yet the January rows still come back, so the date filter applies
    // only when both ends are set.
    List<Map> rows = approvalRepositoryCustom.findMyApprovalBySearch("u1", null, null, null, "2023-02-01", null);
    assertEquals(2, rows.size());
    // With no tenant or scenario found, the built name keeps only its fixed text.
    assertEquals("租户申请订阅场景", namesByType(rows).get("tenantSubscribeScenarioApply"));
    // The ability row stays in the result with a null NAME; getOrDefault returns null rather than
    // "missing" because the key is present.
    assertEquals(null, namesByType(rows).getOrDefault("abilityOnlineApply", "missing"));
    // Searching for the fixed text of the built name matches only the subscribe row, since the
    // ability row's null name matches nothing.
    assertEquals(List.of("tenantSubscribeScenarioApply"), List.copyOf(namesByType(approvalRepositoryCustom.findMyApprovalBySearch("u1", "租户", null, null, null, null)).keySet()));
  }

  @Test
  void creatorFinderKeepsOtherStatesWithTheFlagNewestFirst() throws Exception {
    Approval older = save("abilityOnlineApply", 30L, "u1", "u9", Approval.STATE.APPROVED, Approval.IS_READ_RESULT.UNREAD, "2023-01-05", "2023-01-06");
    Approval newer = save("abilityOnlineApply", 30L, "u1", "u9", Approval.STATE.REJECTED, Approval.IS_READ_RESULT.UNREAD, "2023-01-05", "2023-02-06");
    save("abilityOnlineApply", 30L, "u1", "u9", Approval.STATE.WAITING, Approval.IS_READ_RESULT.UNREAD, "2023-01-05", "2023-03-06");
    save("abilityOnlineApply", 30L, "u1", "u9", Approval.STATE.APPROVED, Approval.IS_READ_RESULT.READ, "2023-01-05", "2023-03-06");
    save("abilityOnlineApply", 30L, "u2", "u9", Approval.STATE.APPROVED, Approval.IS_READ_RESULT.UNREAD, "2023-01-05", "2023-03-06");
    // Keeps u1's unread rows whose state is not WAITING, newest doneDate first: REJECTED (done Feb
    // 6), then APPROVED (done Jan 6). The WAITING row, the READ row and u2's row drop out.
    List<Approval> rows = approvalRepository.findByCreateOpIdAndStateNotAndIsReadResultOrderByDoneDateDesc("u1", Approval.STATE.WAITING, Approval.IS_READ_RESULT.UNREAD);
    assertEquals(List.of(newer.getApprovalId(), older.getApprovalId()), rows.stream().map(Approval::getApprovalId).collect(Collectors.toList()));
  }

  @Test
  void approverFinderKeepsThatStateWithTheFlag() throws Exception {
    Approval older = save("abilityOnlineApply", 30L, "u9", "u1", Approval.STATE.WAITING, Approval.IS_READ_RESULT.UNREAD, "2023-01-05", "2023-01-06");
    Approval newer = save("abilityOnlineApply", 30L, "u9", "u1", Approval.STATE.WAITING, Approval.IS_READ_RESULT.UNREAD, "2023-01-05", "2023-02-06");
    save("abilityOnlineApply", 30L, "u9", "u1", Approval.STATE.APPROVED, Approval.IS_READ_RESULT.UNREAD, "2023-01-05", "2023-03-06");
    save("abilityOnlineApply", 30L, "u9", "u1", Approval.STATE.WAITING, Approval.IS_READ_RESULT.READ, "2023-01-05", "2023-03-06");
    save("abilityOnlineApply", 30L, "u9", "u2", Approval.STATE.WAITING, Approval.IS_READ_RESULT.UNREAD, "2023-01-05", "2023-03-06");
    // Keeps rows where u1 is the approver, the state is exactly WAITING and the flag is UNREAD,
    // newest doneDate first, so Feb 6 precedes Jan 6. The APPROVED row, the READ row and u2's row
    // drop out.
    List<Approval> rows = approvalRepository.findByApprovalOpIdAndStateAndIsReadResultOrderByDoneDateDesc("u1", Approval.STATE.WAITING, Approval.IS_READ_RESULT.UNREAD);
    assertEquals(List.of(newer.getApprovalId(), older.getApprovalId()), rows.stream().map(Approval::getApprovalId).collect(Collectors.toList()));
  }

  @Test
  void setApprovalReadByIdsMarksListedRowsRead() throws Exception {
    Approval first = save("abilityOnlineApply", 30L, "u1", "u9", Approval.STATE.APPROVED, Approval.IS_READ_RESULT.UNREAD, "2023-01-05", "2023-01-06");
    Approval second = save("abilityOnlineApply", 30L, "u1", "u9", Approval.STATE.APPROVED, Approval.IS_READ_RESULT.UNREAD, "2023-01-05", "2023-01-06");
    Approval third = save("abilityOnlineApply", 30L, "u1", "u9", Approval.STATE.APPROVED, Approval.IS_READ_RESULT.UNREAD, "2023-01-05", "2023-01-06");
    // Ids arrive as one comma-separated string; spaces around ids and empty entries are skipped,
    // and the return value counts the updated rows, here 2.
    assertEquals(2, approvalRepositoryCustom.setApprovalReadByIds(" " + first.getApprovalId() + ", ," + second.getApprovalId()));
    assertEquals(Approval.IS_READ_RESULT.READ, approvalRepository.findById(first.getApprovalId()).get().getIsReadResult());
    assertEquals(Approval.IS_READ_RESULT.READ, approvalRepository.findById(second.getApprovalId()).get().getIsReadResult());
    assertEquals(Approval.IS_READ_RESULT.UNREAD, approvalRepository.findById(third.getApprovalId()).get().getIsReadResult());
    // A string with no ids updates nothing and returns 0 rather than failing.
    assertEquals(0, approvalRepositoryCustom.setApprovalReadByIds(" , "));
  }
}
