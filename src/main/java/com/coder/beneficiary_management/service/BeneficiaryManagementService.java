/*
 * Declares the beneficiary operations of the service layer: lookup, batch creation with duplicate
 * reporting, field update, single and bulk delete, status change and recording help given. Most
 * methods take a login id that limits them to that login's records.
 */
package com.coder.beneficiary_management.service;

import com.coder.beneficiary_management.model.BeneficiaryManagement;
import com.coder.beneficiary_management.model.SaveToBeneficiaryManagementResponse;

import java.util.List;

public interface BeneficiaryManagementService {
    BeneficiaryManagement getSingleBeneficiary( String beneficiaryId,String loginId);
    List<BeneficiaryManagement> getAllBeneficiaries();


    /**
     * Skipped entries come back as messages in the response instead of failing the whole batch.
     */
    SaveToBeneficiaryManagementResponse saveAllBeneficiaries(List<BeneficiaryManagement> beneficiary);
    BeneficiaryManagement update(String beneficiaryId,BeneficiaryManagement  beneficiary,String loginId);
    boolean delete(String beneficiaryId,  String loginId);
    boolean multipleDelete(List<String> ids, String loginId);
    boolean updateBeneficiaryStatus(String beneficiaryId , String loginId , String status);
    public boolean addHelp(String id, String loginId, String description, Double amount);

}
