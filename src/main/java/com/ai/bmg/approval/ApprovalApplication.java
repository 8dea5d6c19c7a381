/*
 * Starts Spring Boot; its component scan covers this package and its subpackages, where the
 * entities and repositories sit.
 */
package com.ai.bmg.approval;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ApprovalApplication {
  public static void main(String[] args) {
    SpringApplication.run(ApprovalApplication.class, args);
  }
}
