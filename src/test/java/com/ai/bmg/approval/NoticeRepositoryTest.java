/*
 * Saves three notices timed relative to now: one current, one not yet valid, and one expired. It
 * then checks that findNoticeInfos filters by id, title substring and a status code, returning the
 * newest first.
 */
package com.ai.bmg.approval;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ai.bmg.approval.model.Notice;
import com.ai.bmg.approval.repository.NoticeRepository;
import com.ai.bmg.approval.repository.NoticeRepositoryCustom;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class NoticeRepositoryTest {
  /**
   * One day in milliseconds, 86,400,000; multiplying the int day counts by this long keeps the
   * arithmetic in long.
   */
  private static final long DAY = 24L * 60 * 60 * 1000;

  @Autowired private NoticeRepository noticeRepository;
  @Autowired private NoticeRepositoryCustom noticeRepositoryCustom;
  private Notice current;
  private Notice future;
  private Notice expired;

  private Notice save(String title, int validDays, int expireDays, int doneDays) {
    long now = System.currentTimeMillis();
    Notice notice = new Notice();
    notice.setNoticeTitle(title);
    notice.setValidDate(new Date(now + validDays * DAY));
    notice.setExpireDate(new Date(now + expireDays * DAY));
    notice.setDoneDate(new Date(now + doneDays * DAY));
    return noticeRepository.save(notice);
  }

  private List<Long> ids(long id, String title, String status) {
    return noticeRepositoryCustom.findNoticeInfos(id, title, status).stream().map(Notice::getId).collect(Collectors.toList());
  }

  @BeforeEach
  void setUp() {
    noticeRepository.deleteAll();
    // current is valid from a day ago until a day ahead, future starts tomorrow, and expired ended
    // yesterday. Their doneDate values are -3, -2 and -1 days, so expired is the newest and
    // current the oldest.
    current = save("current notice", -1, 1, -3);
    future = save("future notice", 1, 2, -2);
    expired = save("expired notice", -2, -1, -1);
  }

  @Test
  void findNoticeInfosFiltersByIdTitleAndStatusNewestFirst() {
    assertEquals(List.of(future.getId()), ids(future.getId(), null, null));
    assertEquals(List.of(expired.getId()), ids(0, "xpir", null));
    // Status 1 picks the notice whose valid period contains now, 3 picks the one not yet valid,
    // and 4 picks the one already expired.
    assertEquals(List.of(current.getId()), ids(0, null, "1"));
    assertEquals(List.of(future.getId()), ids(0, null, "3"));
    assertEquals(List.of(expired.getId()), ids(0, null, "4"));
    // A blank title adds no filter, so all three return in descending doneDate order, which here
    // is also the reverse of save order.
    assertEquals(List.of(expired.getId(), future.getId(), current.getId()), ids(0, " ", null));
  }

  @Test
  void otherStatusAddsNoFilter() {
    assertEquals(List.of(expired.getId(), future.getId(), current.getId()), ids(0, null, "2"));
  }
}
