/*
 * Integration tests for the beneficiary HTTP endpoints under BASE, run through MockMvc against a
 * test database, checking both the JSON answers and the rows left in the repository. Each test
 * starts from an empty table and may seed rows straight through the repository with ids built from
 * PREFIX. It then performs requests and reads the results back by id. The cases cover list saves
 * with generated sequential ids, age and creation date, duplicate skipping per login id, single
 * and multiple deletion, status and help updates, concurrent saves, and 404 answers for unknown
 * ids or another login id.
 */
package com.coder.beneficiary_management;

import com.coder.beneficiary_management.model.BeneficiaryManagement;
import com.coder.beneficiary_management.repository.BeneficiaryManagementRepository;

import java.time.LocalDate;
import java.time.Year;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.jdbc.AutoConfigureTestDatabase;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.RequestBuilder;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

@SpringBootTest
@AutoConfigureMockMvc
@AutoConfigureTestDatabase
class BeneficiaryManagementApplicationTests {

    private static final String BASE = "/beneficiary_service";
    /**
     * Ids the service is expected to hand out have the form PREFIX plus a zero-padded number, such
     * as PREFIX + "001". The year is read once, when the class loads.
     */
    private static final String PREFIX = "BEN/" + Year.now().getValue() + "/";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private BeneficiaryManagementRepository repository;

    @BeforeEach
    void emptyTable() {
        // Numbering continues from the highest stored id, so leftover rows would shift every
        // expected "001" and break the row counts asserted below.
        repository.deleteAll();
    }

    /**
     * Saves directly, skipping the HTTP layer, so the given id is kept as written and fields the
     * service would derive, such as age and creation date, stay unset.
     */
    private BeneficiaryManagement store(String code, String name, String mobile, String loginId) {
        BeneficiaryManagement b = new BeneficiaryManagement();
        b.setBeneficiaryId(PREFIX + code);
        b.setBeneficiarFullName(name);
        b.setBeneficiarMobileNo(mobile);
        b.setLoginId(loginId);
        return repository.save(b);
    }

    /**
     * Fails the test with an exception when no row has that id, since orElseThrow has no fallback.
     */
    private BeneficiaryManagement stored(String code) {
        return repository.findById(PREFIX + code).orElseThrow();
    }

    private static RequestBuilder postJson(String path, String json) {
        return post(BASE + path).contentType(MediaType.APPLICATION_JSON).content(json);
    }

    @Test
    void saveAllNumbersTheListAndSetsAgeAndCreationDate() throws Exception {
        // Exactly thirty years before today, so the age derived from it is 30 whatever today's
        // month and day are.
        LocalDate dob = LocalDate.now().minusYears(30);
        // contains checks order, so the entries must be numbered in list order: Asha gets 001 and
        // Ravi gets 002.
        mvc.perform(postJson("/saveAll", """
                        [{"beneficiarFullName":"Asha","beneficiarMobileNo":"111","loginId":"u1","beneficiarDob":"%s"},
                         {"beneficiarFullName":"Ravi","beneficiarMobileNo":"222","loginId":"u1"}]
                        """.formatted(dob)))
                .andExpect(status().isCreated())
                .andExpect(jsonPath("$.savedBeneficiaries[*].beneficiaryId").value(contains(PREFIX + "001", PREFIX + "002")))
                .andExpect(jsonPath("$.duplicateMessages").isEmpty());

        BeneficiaryManagement asha = stored("001");
        assertThat(asha.getBeneficiarFullName()).isEqualTo("Asha");
        assertThat(asha.getBeneficiarAge()).isEqualTo(30);
        assertThat(asha.getBeneficiaryCreationDate()).isEqualTo(LocalDate.now());
        // no date of birth gives age 0
        assertThat(stored("002").getBeneficiarAge()).isZero();
    }

    @Test
    void getAllListsEveryRecord() throws Exception {
        store("001", "Asha", "111", "u1");
        store("002", "Ravi", "222", "u2");
        // containsInAnyOrder is used because the listing order is not asserted.
        mvc.perform(get(BASE + "/getAllBeneficiaryManagement"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$[*].beneficiaryId").value(containsInAnyOrder(PREFIX + "001", PREFIX + "002")));
    }

    @Test
    void getSingleReturnsTheRecord() throws Exception {
        store("001", "Asha", "111", "u1");
        // The id itself contains slashes, so it spans several path segments and the login id comes
        // last.
        mvc.perform(get(BASE + "/single/" + PREFIX + "001/u1"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.beneficiaryId").value(PREFIX + "001"))
                .andExpect(jsonPath("$.beneficiarFullName").value("Asha"));
    }

    @Test
    void updateChangesTheStoredRecord() throws Exception {
        store("001", "Asha", "111", "u1");
        // The body carries no loginId, and the later check shows the stored owner stays u1.
        mvc.perform(put(BASE + "/update/" + PREFIX + "001/u1").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"beneficiarFullName\":\"Asha Rao\",\"beneficiarMobileNo\":\"333\",\"remark\":\"moved\"}"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.beneficiarFullName").value("Asha Rao"));

        BeneficiaryManagement asha = stored("001");
        assertThat(asha.getBeneficiarMobileNo()).isEqualTo("333");
        assertThat(asha.getRemark()).isEqualTo("moved");
        assertThat(asha.getLoginId()).isEqualTo("u1");
    }

    @Test
    void deleteRemovesTheRecord() throws Exception {
        store("001", "Asha", "111", "u1");
        mvc.perform(delete(BASE + "/delete/" + PREFIX + "001/u1"))
                .andExpect(status().isOk())
                .andExpect(content().string("true"));
        assertThat(repository.count()).isZero();
    }

    @Test
    void deleteMultipleRemovesTheListedRecordsOfThatLoginId() throws Exception {
        store("001", "Asha", "111", "u1");
        store("002", "Ravi", "222", "u1");
        store("003", "Mina", "333", "u2");
        // Only rows owned by u1 may go: 001 is removed, 003 survives because it belongs to u2, and
        // 002 survives because it is not listed.
        mvc.perform(postJson("/delete-multiple/u1", "[\"%s001\",\"%s003\"]".formatted(PREFIX, PREFIX)))
                .andExpect(status().isOk())
                .andExpect(content().string("true"));
        assertThat(repository.findAll()).extracting(BeneficiaryManagement::getBeneficiaryId)
                .containsExactlyInAnyOrder(PREFIX + "002", PREFIX + "003");
    }

    @Test
    void updateStatusStoresTheStatus() throws Exception {
        store("001", "Asha", "111", "u1");
        mvc.perform(postJson("/update-status",
                        "{\"beneficiaryId\":\"%s001\",\"loginId\":\"u1\",\"status\":\"APPROVED\"}".formatted(PREFIX)))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.message").value("Status Updated Successfully"));
        assertThat(stored("001").getStatus()).isEqualTo("APPROVED");
    }

    @Test
    void addHelpStoresDescriptionAndAmountOnlyUnderTheOwnLoginId() throws Exception {
        store("001", "Asha", "111", "u1");
        String help = "{\"beneficiaryId\":\"%s001\",\"loginId\":\"%s\",\"description\":\"%s\",\"amount\":%d}";
        mvc.perform(postJson("/add-help", help.formatted(PREFIX, "u1", "School fees", 2500)))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.message").value("Help Added Successfully"));
        // The same id under another login id is answered as missing, and the stored help keeps the
        // values from the first call.
        mvc.perform(postJson("/add-help", help.formatted(PREFIX, "u2", "Other", 1)))
                .andExpect(status().isNotFound());
        BeneficiaryManagement asha = stored("001");
        assertThat(asha.getHelpDescription()).isEqualTo("School fees");
        // The amount is sent as the integer 2500 and read back as the double 2500.0.
        assertThat(asha.getHelpAmount()).isEqualTo(2500.0);
    }

    @Test
    void numberingGoesOnFromTheHighestIdOfThisYear() throws Exception {
        // The ids are stored out of order on purpose. The next number must be highest plus one
        // (042), not the row count plus one (003) and not the last inserted plus one (008).
        store("041", "Asha", "111", "u1");
        store("007", "Ravi", "222", "u1");
        mvc.perform(postJson("/saveAll", "[{\"beneficiarFullName\":\"Mina\",\"beneficiarMobileNo\":\"333\",\"loginId\":\"u1\"}]"))
                .andExpect(jsonPath("$.savedBeneficiaries[0].beneficiaryId").value(PREFIX + "042"));
        // past 999 the ids are ordered by number, not as text
        store("999", "Lila", "444", "u1");
        // Compared as text, "999" sorts after "1000", which would yield 1000 again and clash with
        // Omar. The assertion on Omar's row checks that it was not overwritten. The padding is a
        // minimum of three digits, not a fixed width.
        store("1000", "Omar", "555", "u1");
        mvc.perform(postJson("/saveAll", "[{\"beneficiarFullName\":\"Nina\",\"beneficiarMobileNo\":\"666\",\"loginId\":\"u1\"}]"))
                .andExpect(jsonPath("$.savedBeneficiaries[0].beneficiaryId").value(PREFIX + "1001"));
        assertThat(stored("1000").getBeneficiarFullName()).isEqualTo("Omar");
    }

    @Test
    void concurrentSavesGiveOutDistinctIds() throws Exception {
        // Ten entries named N0 to N9 with no mobile number. LOGIN is a placeholder, replaced per
        // call so the two batches differ in login id and are not skipped as duplicates of each
        // other.
        String list = IntStream.range(0, 10).mapToObj("{\"beneficiarFullName\":\"N%d\",\"loginId\":\"LOGIN\"}"::formatted)
                .collect(Collectors.joining(",", "[", "]"));
        List<Callable<MvcResult>> saves = Stream.of("u1", "u2").map(login ->
                (Callable<MvcResult>) () -> mvc.perform(postJson("/saveAll", list.replace("LOGIN", login))).andReturn()).toList();
        // Two threads let both saveAll calls run at the same time. The id is the repository key,
        // so a repeated id would leave fewer than the 20 rows expected.
        ExecutorService pool = Executors.newFixedThreadPool(2);
        for (Future<MvcResult> save : pool.invokeAll(saves)) {
            // get rethrows any exception raised by a request, so a failed save fails the test.
            save.get();
        }
        pool.shutdown();
        assertThat(repository.count()).isEqualTo(20);
    }

    @Test
    void duplicateNameAndMobileIsSkippedOnlyUnderTheSameLoginId() throws Exception {
        store("001", "Asha", "111", "u1");
        // The first entry matches the seeded row's name, mobile and login id, so it is skipped
        // with a message. The second differs only by login id and is saved.
        mvc.perform(postJson("/saveAll", """
                        [{"beneficiarFullName":"Asha","beneficiarMobileNo":"111","loginId":"u1"},
                         {"beneficiarFullName":"Asha","beneficiarMobileNo":"111","loginId":"u2"}]
                        """))
                .andExpect(status().isCreated())
                .andExpect(jsonPath("$.savedBeneficiaries[*].loginId").value(contains("u2")))
                .andExpect(jsonPath("$.duplicateMessages").value(contains("Beneficiary already exists for Name: Asha")));
        assertThat(repository.findAll()).extracting(BeneficiaryManagement::getLoginId).containsExactlyInAnyOrder("u1", "u2");
    }

    @Test
    void getUpdateAndDeleteAnswer404ForAnUnknownIdOrAnotherLoginId() throws Exception {
        store("001", "Asha", "111", "u1");
        // One unknown number under the right login id, then the right id under the wrong login id
        // for get, update and delete. All four must give the same 404 body.
        List<RequestBuilder> requests = List.of(
                get(BASE + "/single/" + PREFIX + "999/u1"),
                get(BASE + "/single/" + PREFIX + "001/u2"),
                put(BASE + "/update/" + PREFIX + "001/u2").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"beneficiarFullName\":\"Other\"}"),
                delete(BASE + "/delete/" + PREFIX + "001/u2"));
        for (RequestBuilder request : requests) {
            mvc.perform(request)
                    .andExpect(status().isNotFound())
                    .andExpect(content().string("Beneficiary record does not exist!"));
        }
        // Confirms the rejected update under u2 left the stored name unchanged.
        assertThat(stored("001").getBeneficiarFullName()).isEqualTo("Asha");
    }
}
