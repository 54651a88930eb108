/*
 * Exposes the beneficiary REST API under /beneficiary_service. It turns path segments and JSON
 * bodies into calls on the injected BeneficiaryManagementService and wraps the results in
 * ResponseEntity objects. Routes that address one record rebuild its slash-separated ID from three
 * path segments and pass the caller's loginId alongside it. Most handlers map a
 * NoSuchElementException from the service to a 404 whose body is the exception message. Only
 * getSingleRecord also turns other exceptions into a 500 itself; elsewhere they fall to Spring's
 * default error handling.
 */
package com.coder.beneficiary_management.controller;

import com.coder.beneficiary_management.model.BeneficiaryManagement;
import com.coder.beneficiary_management.model.SaveToBeneficiaryManagementResponse;
import com.coder.beneficiary_management.service.BeneficiaryManagementService;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/beneficiary_service")
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class BeneficiaryManagementController {

    /**
     * Set once by the Lombok-generated constructor that Spring autowires; the controller holds no
     * other state.
     */
    private final BeneficiaryManagementService beneficiaryService;

    // Get a single beneficiary
    @GetMapping("/single/{prefix}/{year}/{code}/{loginId}")
    public ResponseEntity<?> getSingleRecord(
            @PathVariable String prefix,
            @PathVariable String year,
            @PathVariable String code,
            @PathVariable String loginId) {
        try {
            // IDs contain slashes, which one path variable cannot carry, so they arrive as three
            // segments and are rejoined: prefix "A", year "24" and code "7" give "A/24/7".
            String beneficiaryId = prefix + "/" + year + "/" + code; // Construct the ID

            BeneficiaryManagement beneficiary = beneficiaryService.getSingleBeneficiary(beneficiaryId, loginId);
            return ResponseEntity.ok(beneficiary);
        } catch (NoSuchElementException e) {
            // A NoSuchElementException from the service becomes a 404 whose body is the
            // exception's message text.
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body(e.getMessage());
        } catch (Exception e) {
            // Handle any other unexpected exceptions
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(e.getMessage());
        }
    }

    // Get all beneficiaries
    @GetMapping("/getAllBeneficiaryManagement")
    public ResponseEntity<?> getAll() {
       // No try here, so any service exception goes to Spring's default error handling, and an
       // empty result is still a 200 with an empty JSON array.
       List<BeneficiaryManagement> result=beneficiaryService.getAllBeneficiaries();
       return ResponseEntity.ok(result);
    }

    // Save all beneficiaries
    @PostMapping("/saveAll")
    public ResponseEntity<?> saveAll(@RequestBody List<BeneficiaryManagement> beneficiaries) {
        SaveToBeneficiaryManagementResponse result = beneficiaryService.saveAllBeneficiaries(beneficiaries);
        // Replies 201 Created with the service's SaveToBeneficiaryManagementResponse as the body.
        return ResponseEntity.status(HttpStatus.CREATED).body(result);

    }

    // Update a specific beneficiary
    @PutMapping("/update/{prefix}/{year}/{code}/{loginId}")
    public ResponseEntity<?> update(@PathVariable String prefix,
                                    @PathVariable String year,
                                    @PathVariable String code,
                                    @PathVariable String loginId,
                                    @RequestBody BeneficiaryManagement beneficiary) {
        try {
            String beneficiaryId = prefix + "/" + year + "/" + code; // Construct the ID

            BeneficiaryManagement updated = beneficiaryService.update(beneficiaryId, beneficiary, loginId);
            return ResponseEntity.ok(updated);
        } catch (NoSuchElementException e) {
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body(e.getMessage());
        }
    }

    // Delete a specific beneficiary
    @DeleteMapping("/delete/{prefix}/{year}/{code}/{loginId}")
    public ResponseEntity<?> delete(
            @PathVariable String prefix,
            @PathVariable String year,
            @PathVariable String code,
            @PathVariable String loginId) {
        try {
            String beneficiaryId = prefix + "/" + year + "/" + code; // Construct the ID
            // The service's boolean is sent as true or false with status 200 in both cases; only a
            // NoSuchElementException yields a 404.
            boolean result = beneficiaryService.delete(beneficiaryId, loginId);
            return ResponseEntity.ok(result);
        } catch (NoSuchElementException e) {
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body(e.getMessage());
        }
    }

    // Delete multiple beneficiaries
    @PostMapping("/delete-multiple/{loginId}")
    public ResponseEntity<?> deleteMultiple(@PathVariable String loginId, @RequestBody List<String> beneficiaryIds) {
        // The IDs come in the JSON array body, so their slashes need no path splitting; nothing is
        // caught, and the boolean is returned as it is.
        boolean result = beneficiaryService.multipleDelete(beneficiaryIds, loginId);
        return ResponseEntity.ok(result);
    }

    /**
     * Reads beneficiaryId, loginId and status from a flat JSON object; Map.get gives null for an
     * absent key, and that null is passed to the service unchanged.
     */
    @PostMapping("/update-status")
    public ResponseEntity<?> updateStatus(@RequestBody Map<String, String> request) {
        try {
            beneficiaryService.updateBeneficiaryStatus(request.get("beneficiaryId"), request.get("loginId"), request.get("status"));
            return ResponseEntity.ok(Map.of("message", "Status Updated Successfully"));
        } catch (NoSuchElementException e) {
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body(e.getMessage());
        }
    }

    @PostMapping("/add-help")
    public ResponseEntity<?> addHelp(@RequestBody Map<String, Object> request) {
        // These lines run before the try, so a missing key (a NullPointerException from toString)
        // or a non-numeric amount (a NumberFormatException) is not caught by the 404 handler
        // below.
        String beneficiaryId = request.get("beneficiaryId").toString();
        String loginId = request.get("loginId").toString();
        String helpDescription = request.get("description").toString();
        // Going through toString lets amount arrive as either a JSON number or a string: 250
        // becomes "250" and then 250.0.
        Double helpAmount = Double.valueOf(request.get("amount").toString());
        try {
            beneficiaryService.addHelp(beneficiaryId, loginId, helpDescription, helpAmount);
            return ResponseEntity.ok(Map.of("message", "Help Added Successfully"));
        } catch (NoSuchElementException e) {
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body(e.getMessage());
        }
    }
}
