/*
 * Builds one sample task, turns it to JSON with Gson, parses that JSON back into a generic map
 * with Jackson, and runs it through the Lambda handler's map overload, printing the request and
 * the response. With the sample values, key "SWATPC-1234" and parent key "SWATPC-122" give the
 * match key "SWATPC-1234SWATPC-122" that the task lookup compares against.
 */
package com.syredex;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.syredex.api.aws.handler.TalentPoolHandler;
import com.syredex.model.TaskFields;

import java.util.Map;

public class Main {
    public static void main(String[] args) {
        TaskFields task = new TaskFields(
                new String[] {"recLM0FX3R1xuOBlS"},
                new String[] {"Python", "Java", "C#"},
                "SWATPC-1234",
                "Development 3",
                "AAAAAAAAAAAAA",
                "new",
                "SWATPC-122",
                "New feature",
                20.0,
                new String[] {"English", "French"},
                new String[] {"Back-end Developer"},
                new String[] {"Leadership"}
        );
        try {
            String jsonString = new Gson().toJson(task);
            System.out.println("REQUEST:");
            System.out.println(jsonString);

            ObjectMapper objectMapper = new ObjectMapper();
            TypeReference<Map<String,Object>> typeReference = new TypeReference<>(){};
            // The round trip gives the handler the same Map shape that a JSON event delivers.
            Map<String, Object> request = objectMapper.readValue(jsonString, typeReference);
            TalentPoolHandler handler = new TalentPoolHandler();
            // The map overload never reads the Context, so null is enough here.
            String response = handler.handleRequest(request, null);
            System.out.println("RESPONSE:");
            System.out.println(response);
        } catch (Exception e) {
            // The handler catches its own exceptions, so only failures in the serialization steps
            // above reach this block.
            System.out.println(e);
        }
    }
}
