package com.coder.beneficiary_management.model;

import java.util.List;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Data
public class SaveToBeneficiaryManagementResponse {
    @Setter
    @Getter
    private List<BeneficiaryManagement> savedBeneficiaries;

    @Setter
    @Getter
    private List<String> duplicateMessages;

}
