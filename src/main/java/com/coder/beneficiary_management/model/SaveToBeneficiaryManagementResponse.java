/*
 * Carries the result of a batch save: the stored beneficiaries and one message for each skipped
 * duplicate.
 */
package com.coder.beneficiary_management.model;

import java.util.List;

import lombok.Data;

@Data
public class SaveToBeneficiaryManagementResponse {
    private List<BeneficiaryManagement> savedBeneficiaries;

    private List<String> duplicateMessages;

}
