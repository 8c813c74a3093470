/*
 * Drives TalentPoolHandler end to end against the local Airtable stub: one stub server is started
 * for the whole class on a free port, and airtable.url is set from that port so the code under
 * test reaches it. Each test builds a task and passes it to handleRequest, either as the Map a
 * Lambda entry receives or as JSON text. It then reads the Task table back through AirtableClient
 * and compares stored records by key and by TaskFields.toString. The stub keeps its records in
 * memory across tests, so each test uses its own key prefix; tests that reseed restart the stub on
 * the same port and restore the seed in finally.
 */
package com.syredex.api.aws.handler;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;
import com.syredex.Main;
import com.syredex.dao.TaskDao;
import com.syredex.dao.datasource.AirtableClient;
import com.syredex.enums.Table;
import com.syredex.model.AirtableRecord;
import com.syredex.model.AirtableResponse;
import com.syredex.model.TaskFields;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.AirtableStub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs each job through TalentPoolHandler against the Airtable stand-in of stubs/, started from its
 * seed file, where recLM0FX3R1xuOBlS is an active membership and recQ7cTn2VbX9kHw4 an inactive one.
 */
class TalentPoolHandlerTest {
    private static final String SEED = "stubs/airtable.json";
    private static final String ACTIVE = "recLM0FX3R1xuOBlS";
    private static final String INACTIVE = "recQ7cTn2VbX9kHw4";
    /**
     * The handler's reply when a request is handled, which also covers a blank key or a missing
     * parent key where nothing is stored.
     */
    private static final String DONE = "Finished successfully.";
    private static HttpServer airtable;
    private final TalentPoolHandler handler = new TalentPoolHandler();

    @BeforeAll
    static void startAirtable() throws IOException {
        // Port 0 lets the system pick a free port; the next line reads the real port back.
        airtable = AirtableStub.start(0, SEED);
        System.setProperty("airtable.url", "http://localhost:" + airtable.getAddress().getPort() + "/v0/");
    }

    @AfterAll
    static void stopAirtable() {
        airtable.stop(0);
    }

    /** Starts the stand-in anew on the same port, from another seed file. */
    private static void restartAirtable(String seedFile) throws IOException {
        // The port is reused because airtable.url was fixed from it at class start; stopping first
        // frees the port for the new server to bind.
        int port = airtable.getAddress().getPort();
        airtable.stop(0);
        airtable = AirtableStub.start(port, seedFile);
    }

    private static TaskFields task(String membership, String key, String parentKey, String summary) {
        // A null membership gives a null array, not an empty one, so the "required" refusal can be
        // reached.
        return new TaskFields(membership == null ? null : new String[] {membership}, new String[] {"Java"},
                key, summary, "Description", "new", parentKey, "Parent", 8.0, null, null, null);
    }

    /** The Map that the Lambda entry takes, made from the task's JSON as Main makes it. */
    private static Map<String, Object> request(TaskFields task) throws IOException {
        // Gson writes the task's JSON, and Jackson reads it into a LinkedHashMap whose type is
        // inferred from the return type; that map is mutable, which refusalsStoreNothing needs to
        // add a property.
        return new ObjectMapper().readValue(new Gson().toJson(task), new TypeReference<>(){});
    }

    /** Every stored Task record, read from the stand-in without the DAO under test. */
    private static List<AirtableRecord<TaskFields>> tasks() throws IOException {
        // The anonymous subclass keeps the nested generic type at runtime so Gson can build the
        // typed records.
        TypeToken<AirtableResponse<AirtableRecord<TaskFields>>> typeToken = new TypeToken<>(){};
        AirtableResponse<AirtableRecord<TaskFields>> response =
                new Gson().fromJson(new AirtableClient(Table.TASK.getTableName()).get(), typeToken.getType());
        return Arrays.asList(response.getRecords());
    }

    private static List<String> storedWithKey(String key) throws IOException {
        // key.equals is called on the constant, so records whose key is null are skipped without a
        // NullPointerException.
        return tasks().stream().filter(record -> key.equals(record.getFields().getKey()))
                .map(record -> record.getFields().toString()).toList();
    }

    @Test
    void mapEntryCreatesNewTask() throws IOException {
        TaskFields task = task(ACTIVE, "MAP-1", "MAP-P", "Created");
        assertEquals(DONE, handler.handleRequest(request(task), null));
        assertEquals(List.of(task.toString()), storedWithKey("MAP-1"));
    }

    @Test
    void mapEntryUpdatesEveryTaskWithSameKeys() throws IOException {
        // Setup: two identical records and one that shares the key under another parent. The
        // update must change both matches and leave the third.
        var taskDao = new TaskDao();
        TaskFields old = task(ACTIVE, "UPD-1", "UPD-P", "Old");
        TaskFields otherParent = task(ACTIVE, "UPD-1", "UPD-Q", "Other parent");
        taskDao.create(old);
        taskDao.create(old);
        taskDao.create(otherParent);

        TaskFields changed = task(ACTIVE, "UPD-1", "UPD-P", "New");
        assertEquals(DONE, handler.handleRequest(request(changed), null));
        // The stub keeps insertion order and PATCH keeps each record in place, so old, old,
        // otherParent becomes changed, changed, otherParent.
        assertEquals(List.of(changed.toString(), changed.toString(), otherParent.toString()), storedWithKey("UPD-1"));
    }

    @Test
    void mapEntryFindsMembershipAndTaskBeyondFirstPage(@TempDir Path dir) throws IOException {
        var memberships = new StringBuilder();
        var tasks = new StringBuilder();
        // PAGE_SIZE filler records go in front of the target, so the target sits at index 100, the
        // first record of the second page. Because 0 + 100 < 101, the first page carries offset
        // 100.
        for (int i = 0; i < AirtableStub.PAGE_SIZE; i++) {
            // Filler memberships have empty fields, which reads as inactive; the only active one
            // is ACTIVE at the end.
            memberships.append("{\"id\": \"recMember").append(i).append("\", \"fields\": {}}, ");
            tasks.append("{\"id\": \"recTask").append(i).append("\", \"fields\": {\"key\": \"FILL\"}}, ");
        }
        String seed = "{\"CompanyMembership\": [" + memberships + "{\"id\": \"" + ACTIVE + "\", \"fields\": {\"active\": true}}], "
                + "\"Task\": [" + tasks + "{\"id\": \"recPaged\", \"fields\": " + new Gson().toJson(task(ACTIVE, "PAGE-1", "PAGE-P", "Old")) + "}]}";
        restartAirtable(Files.writeString(dir.resolve("pages.json"), seed).toString());
        try {
            TaskFields changed = task(ACTIVE, "PAGE-1", "PAGE-P", "New");
            assertEquals(DONE, handler.handleRequest(request(changed), null));
            // A single entry with the new summary shows that the paged record was found and
            // patched, not created again.
            assertEquals(List.of(changed.toString()), storedWithKey("PAGE-1"));
        } finally {
            // Restarting reloads the seed file, so records added by earlier tests are gone and the
            // seed memberships are back.
            restartAirtable(SEED);
        }
    }

    @Test
    void stringEntryCreatesNewTask() throws IOException {
        TaskFields task = task(ACTIVE, "STR-1", "STR-P", "Created");
        // The single-argument entry takes the JSON text itself, not a Map.
        assertEquals(DONE, handler.handleRequest(new Gson().toJson(task)));
        assertEquals(List.of(task.toString()), storedWithKey("STR-1"));
    }

    @Test
    void refusalsStoreNothing() throws IOException {
        // Every refusal below must leave this count unchanged; this is checked at the end.
        int before = tasks().size();
        assertEquals("Company membership is required.", handler.handleRequest(request(task(null, "REF-1", "REF-P", "x")), null));
        // An id the table does not hold gets the same reply as an inactive membership.
        assertEquals("Company membership not active.", handler.handleRequest(request(task("recUnknown0000000", "REF-1", "REF-P", "x")), null));
        assertEquals("Company membership not active.", handler.handleRequest(request(task(INACTIVE, "REF-1", "REF-P", "x")), null));
        // A blank key or a null parent key still yields DONE, yet the final count check shows that
        // nothing was stored.
        assertEquals(DONE, handler.handleRequest(request(task(ACTIVE, " ", "REF-P", "x")), null));
        assertEquals(DONE, handler.handleRequest(request(task(ACTIVE, "REF-1", null, "x")), null));

        Map<String, Object> unknownProperty = request(task(ACTIVE, "REF-1", "REF-P", "x"));
        unknownProperty.put("priority", "high");
        String response = handler.handleRequest(unknownProperty, null);
        // The reply only has to start with the rejection of the extra property; the rest of the
        // message is not checked.
        assertTrue(response.startsWith("Unrecognized field \"priority\""), response);
        assertEquals(before, tasks().size());
    }

    @Test
    void airtableErrorStatusIsReturned(@TempDir Path dir) throws IOException {
        // A seed of {} has no tables, so the stub answers 404 to every table path, and the
        // handler's reply must carry that status.
        restartAirtable(Files.writeString(dir.resolve("no-tables.json"), "{}").toString());
        try {
            String response = handler.handleRequest(request(task(ACTIVE, "ERR-1", "ERR-P", "x")), null);
            assertTrue(response.contains("status code: 404"), response);
        } finally {
            restartAirtable(SEED);
        }
    }

    @Test
    void mainPrintsRequestAndResponse() {
        var out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // System.out is captured and then restored in finally, so a failing Main does not leave
        // the console redirected for later tests.
        System.setOut(new PrintStream(out, true));
        try {
            Main.main(new String[0]);
        } finally {
            System.setOut(console);
        }
        List<String> lines = out.toString().lines().toList();
        // Main prints four lines: REQUEST:, the request JSON, RESPONSE:, then the reply. The JSON
        // line is only checked by its prefix, which must name the active seed membership.
        assertEquals(List.of("REQUEST:", "RESPONSE:", DONE), List.of(lines.get(0), lines.get(2), lines.get(3)));
        assertTrue(lines.get(1).startsWith("{\"companyMembership\":[\"" + ACTIVE + "\"]"), lines.get(1));
    }
}
