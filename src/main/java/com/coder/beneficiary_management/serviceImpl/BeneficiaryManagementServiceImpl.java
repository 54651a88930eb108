/*
 * Implements the beneficiary service on top of the JPA repository. Single-record lookup, update,
 * delete, status change and help entry each fetch the record by id and login id first and throw
 * NoSuchElementException when it is absent. Bulk delete skips that check. Batch saving gives ids
 * of the form BEN/year/nnn, continuing from the highest id already stored for the current year,
 * and skips entries that repeat name, mobile and login of a stored or earlier batch entry. Age is
 * derived from date of birth on both create and update.
 */
package com.coder.beneficiary_management.serviceImpl;

import com.coder.beneficiary_management.model.BeneficiaryManagement;
import com.coder.beneficiary_management.model.SaveToBeneficiaryManagementResponse;
import com.coder.beneficiary_management.repository.BeneficiaryManagementRepository;
import com.coder.beneficiary_management.service.BeneficiaryManagementService;

import java.time.LocalDate;
import java.time.Period;
import java.time.Year;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class BeneficiaryManagementServiceImpl implements BeneficiaryManagementService {
    private final BeneficiaryManagementRepository beneficiaryRepository;

    /**
     * Counts whole years between dob and today, so someone whose birthday is tomorrow still gets
     * the lower count. A null dob gives 0, and a future dob gives zero or a negative number.
     */
    public int calculateAge(LocalDate dob) {
        if (dob == null) {
            return 0;
        }
        return Period.between(dob, LocalDate.now()).getYears();
    }


    /**
     * A record with this id under a different login is treated as missing.
     */
    @Override
    public BeneficiaryManagement getSingleBeneficiary( String beneficiaryId, String loginId) {
        Optional<BeneficiaryManagement> op=beneficiaryRepository.findByBeneficiaryIdAndLoginId(beneficiaryId,loginId);
        if(op.isEmpty()){
            throw new NoSuchElementException("Beneficiary record does not exist!");
        }
        return op.get();
    }

    /**
     * Returns records of every login, with no filtering.
     */
    @Override
    public List<BeneficiaryManagement> getAllBeneficiaries() {
        return beneficiaryRepository.findAll();
    }

    /**
     * synchronized stops concurrent batches on this bean from reading the same latest id and
     * handing out the same numbers.
     */
    @Override
    public synchronized SaveToBeneficiaryManagementResponse saveAllBeneficiaries(List<BeneficiaryManagement> beneficiaries) {
        String prefix = "BEN";
        int currentYear = Year.now().getValue();
        // The trailing slash restricts the prefix match to ids of exactly this year's form.
        String idPrefix = prefix + "/" + currentYear + "/";
        List<BeneficiaryManagement> savedList = new ArrayList<>();
        List<String> duplicateMessages = new ArrayList<>();

        // Fetch latest beneficiary number for the year
        List<String> existingIds = beneficiaryRepository
                .findTopBeneficiaryByPrefix(idPrefix, PageRequest.of(0, 1));

        // Numbering falls back to 1 when no id exists for the year, when the latest id does not
        // split into three parts, or when its last part is not numeric. For example, BEN/year/042
        // splits into three parts and gives 43.
        int nextNumber = 1;
        if (!existingIds.isEmpty()) {
            String latestId = existingIds.get(0);
            String[] parts = latestId.split("/");
            if (parts.length == 3) {
                try {
                    nextNumber = Integer.parseInt(parts[2]) + 1;
                } catch (NumberFormatException e) {
                    nextNumber = 1;
                }
            }
        }

        // Iterate through beneficiaries
        for (BeneficiaryManagement b : beneficiaries) {
            // Check for duplicate for this login ID
            Optional<BeneficiaryManagement> exists = beneficiaryRepository.checkDuplicateBeneficiary(
                    b.getBeneficiarFullName(),
                    b.getBeneficiarMobileNo(),
                    b.getLoginId()
            );

            // Entries already accepted in this batch are checked as well, because they are not
            // saved until after the loop. Objects.equals makes null fields match each other. A
            // skipped entry uses up no number.
            if (exists.isPresent() || savedList.stream().anyMatch(s ->
                    Objects.equals(s.getBeneficiarFullName(), b.getBeneficiarFullName())
                            && Objects.equals(s.getBeneficiarMobileNo(), b.getBeneficiarMobileNo())
                            && Objects.equals(s.getLoginId(), b.getLoginId()))) {
                duplicateMessages.add("Beneficiary already exists for Name: " + b.getBeneficiarFullName());
                continue;
            }
            int age = calculateAge(b.getBeneficiarDob());
            System.out.println("Calculated Age: " + age);
            // %03d pads to at least three digits: 7 becomes 007 and 1000 stays 1000. This is why
            // the prefix query sorts by length first.
            String formattedNumber = String.format("%03d", nextNumber++);
            b.setBeneficiaryId(idPrefix + formattedNumber);
            // Any incoming creation date is overwritten with today.
            b.setBeneficiaryCreationDate(LocalDate.now());
            b.setBeneficiarAge(age);
            savedList.add(b);
        }

        // Save only non-duplicate
        List<BeneficiaryManagement> saved = beneficiaryRepository.saveAll(savedList);

        SaveToBeneficiaryManagementResponse response = new SaveToBeneficiaryManagementResponse();
        response.setSavedBeneficiaries(saved);
        response.setDuplicateMessages(duplicateMessages);

        return response;
    }

    /**
     * Copies a fixed set of fields onto the stored record, null values included. Id, creation
     * date, status and help fields keep their stored values. Age is recomputed from the new dob,
     * and saveAndFlush writes the change at once.
     */
    @Override
    public BeneficiaryManagement update(String beneficiaryId, BeneficiaryManagement beneficiary, String loginId) {
        Optional<BeneficiaryManagement> op=beneficiaryRepository.findByBeneficiaryIdAndLoginId(beneficiaryId, loginId);
        if(op.isEmpty()){
            throw new NoSuchElementException("Beneficiary record does not exist!");
        }
        BeneficiaryManagement db=op.get();
        db.setBeneficiarFullName(beneficiary.getBeneficiarFullName());
        db.setBeneficiarGender(beneficiary.getBeneficiarGender());
        db.setBeneficiarDob(beneficiary.getBeneficiarDob());
        db.setBeneficiarAge(calculateAge(beneficiary.getBeneficiarDob()));
        db.setBeneficiarCategory(beneficiary.getBeneficiarCategory());
        db.setBeneficiarMobileNo(beneficiary.getBeneficiarMobileNo());
        db.setBeneficiarEmailId(beneficiary.getBeneficiarEmailId());
        db.setBeneficiarAddress(beneficiary.getBeneficiarAddress());
        db.setBeneficiarState(beneficiary.getBeneficiarState());
        db.setBeneficiarDistrict(beneficiary.getBeneficiarDistrict());
        db.setBeneficiaryCategory(beneficiary.getBeneficiaryCategory());
        db.setRemark(beneficiary.getRemark());
        db.setDocument1(beneficiary.getDocument1());
        db.setDocument2(beneficiary.getDocument2());
        db.setDocument3(beneficiary.getDocument3());
        // This is the same login id used in the lookup, so the record stays under its login.
        db.setLoginId(loginId);
        return beneficiaryRepository.saveAndFlush(db);
    }

    /**
     * A missing record throws instead of returning false, so the only value this method returns is
     * true.
     */
    @Override
    public boolean delete(String beneficiaryId, String  loginId) {
        Optional<BeneficiaryManagement> db=beneficiaryRepository.findByBeneficiaryIdAndLoginId(beneficiaryId, loginId);
        if(db.isEmpty()){
            throw new NoSuchElementException("Beneficiary record does not exist!");
        }
        beneficiaryRepository.delete(db.get());
        return true;
    }

    /**
     * Runs one delete per id inside one transaction. Ids not found under this login are passed
     * over without error, and an empty list deletes nothing; the result is true in every case.
     */
    @Override
    @Transactional
    public boolean multipleDelete(List<String> ids, String loginId) {
         ids.forEach(id -> beneficiaryRepository.deleteByBeneficiaryIdAndLoginId(id, loginId));
        return true;
    }

    /**
     * Stores the status string exactly as given.
     */
    @Override
    public boolean updateBeneficiaryStatus(String beneficiaryId, String loginId, String status) {
        Optional<BeneficiaryManagement> beneficiaryOp = beneficiaryRepository.findByBeneficiaryIdAndLoginId(beneficiaryId, loginId);
        if(beneficiaryOp.isEmpty()){
            throw new NoSuchElementException("Record does not exists!");
        }
        BeneficiaryManagement beneficiary = beneficiaryOp.get();
        beneficiary.setStatus(status);
        beneficiaryRepository.save(beneficiary);
        return true;
    }

    /**
     * Replaces any earlier help description and amount instead of adding to them.
     */
    @Override
    public boolean addHelp(String beneficiaryId, String loginId, String description, Double amount) {
        Optional<BeneficiaryManagement> optional = beneficiaryRepository.findByBeneficiaryIdAndLoginId(beneficiaryId, loginId);
        if (optional.isEmpty()) {
            throw new NoSuchElementException("Beneficiary not found");
        }

        BeneficiaryManagement b = optional.get();
        b.setHelpDescription(description);
        b.setHelpAmount(amount);

        beneficiaryRepository.save(b);
        return true;
    }


}
