/*
 * JPA entity stored in the beneficiary_info table, holding one beneficiary's personal details,
 * three document fields, a help description and amount, the login it belongs to, and a status.
 * Lombok generates accessors, all-field equality and both constructors; JPA uses the no-argument
 * one to create instances.
 */
package com.coder.beneficiary_management.model;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "beneficiary_info")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
public class BeneficiaryManagement {

    /**
     * Primary key; records reached through the controller's path routes have IDs of the form
     * prefix/year/code, for example "A/24/7".
     */
    @Id
    private String beneficiaryId;

    private String beneficiarFullName;

    private String beneficiarGender;

    private LocalDate beneficiarDob;

    /**
     * Stored independently of beneficiarDob; this class never derives one from the other.
     */
    private Integer beneficiarAge;

    private String beneficiarCategory;

    private String beneficiarMobileNo;

    private String beneficiarEmailId;

    private String beneficiarAddress;

    private String beneficiarState;

    private String beneficiarDistrict;

    private String beneficiaryCategory;

    private String remark;

    private String document1;

    private String document2;

    private String document3;

    private LocalDate beneficiaryCreationDate;

    private String helpDescription;

    private Double helpAmount;

    private String loginId;

    private String status;
}
