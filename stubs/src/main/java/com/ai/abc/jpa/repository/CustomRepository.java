// Stand-in for the outside framework's base repository, which no registry serves: it only
// extends Spring Data's JpaRepository so that the repositories get their CRUD methods.
package com.ai.abc.jpa.repository;

import java.io.Serializable;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface CustomRepository<T, ID extends Serializable> extends JpaRepository<T, ID> {
}
