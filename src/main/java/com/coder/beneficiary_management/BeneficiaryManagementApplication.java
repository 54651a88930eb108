/*
 * Starts the Spring Boot application context for the beneficiary service and turns on
 * service-discovery client support through @EnableDiscoveryClient.
 */
package com.coder.beneficiary_management;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;

@SpringBootApplication
@EnableDiscoveryClient
public class BeneficiaryManagementApplication {

	public static void main(String[] args) {
		SpringApplication.run(BeneficiaryManagementApplication.class, args);
	}

}
