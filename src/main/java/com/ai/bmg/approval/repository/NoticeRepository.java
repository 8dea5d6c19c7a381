/*
 * Spring Data repository for Notice entities, using only inherited methods.
 */
package com.ai.bmg.approval.repository;

import com.ai.abc.jpa.repository.CustomRepository;
import com.ai.bmg.approval.model.Notice;

import java.io.Serializable;

public interface NoticeRepository extends CustomRepository<Notice, Serializable>{

}
