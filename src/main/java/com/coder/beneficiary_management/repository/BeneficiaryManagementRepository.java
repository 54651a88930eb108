/*
 * Spring Data JPA access to beneficiary rows keyed by a String id. Most of the declared queries
 * also filter by login id. The service uses the prefix query to continue id numbering and the
 * name, mobile and login query to spot duplicates.
 */
package com.coder.beneficiary_management.repository;

import com.coder.beneficiary_management.model.BeneficiaryManagement;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface BeneficiaryManagementRepository extends JpaRepository<BeneficiaryManagement,String> {
    Optional<BeneficiaryManagement> findByBeneficiaryIdAndLoginId(String beneficiaryId , String loginId);

    /**
     * Sorting by length first lets a four-digit suffix outrank a three-digit one, which plain
     * string order would not: BEN/Y/1000 beats BEN/Y/999. With a page of size 1, the single
     * element is the highest id for the prefix.
     */
    @Query("""
                SELECT b.beneficiaryId
                FROM BeneficiaryManagement b
                WHERE b.beneficiaryId LIKE CONCAT(:prefix, '%')
                ORDER BY LENGTH(b.beneficiaryId) DESC, b.beneficiaryId DESC
            """)
    List<String> findTopBeneficiaryByPrefix(@Param("prefix") String prefix, Pageable pageable);


    List<BeneficiaryManagement> findAllByLoginId(String  loginId);

    /**
     * Exact match on full name, mobile number and login id, the triple the service treats as a
     * duplicate.
     */
    @Query("""
    SELECT b FROM BeneficiaryManagement b
    WHERE b.beneficiarFullName = :beneficiarFullName
    AND b.beneficiarMobileNo = :beneficiarMobileNo
    AND b.loginId = :loginId
""")
    Optional<BeneficiaryManagement> checkDuplicateBeneficiary(
            @Param("beneficiarFullName") String beneficiarFullName,
            @Param("beneficiarMobileNo") String beneficiarMobileNo,
            @Param("loginId") String loginId);
    void deleteByBeneficiaryIdAndLoginId(String id, String loginId);
}
