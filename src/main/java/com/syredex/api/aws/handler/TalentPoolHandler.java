/*
 * Entry points that turn a request into TaskFields and pass it to the controller. Each reports the
 * outcome only as a string: a fixed success text, or the exception's message.
 */
package com.syredex.api.aws.handler;

import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.RequestHandler;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.syredex.controller.TalentPoolController;
import com.syredex.model.TaskFields;

import java.util.Map;

public class TalentPoolHandler implements RequestHandler<Map<String, Object>, String> {

    @Override
    public String handleRequest(Map<String, Object> input, Context context) {
        String response;
        try {
            var objectMapper = new ObjectMapper();
            // Jackson turns the map back into JSON and then builds TaskFields through its
            // @JsonCreator constructor, so map keys must match the @JsonProperty names.
            var taskFieldsJson = objectMapper.writeValueAsString(input);
            TaskFields task = objectMapper.readValue(taskFieldsJson, TaskFields.class);
            TalentPoolController.suggestProfessionals(task);
            response = "Finished successfully.";
        } catch (Exception ex) {
            // Failures are not rethrown; the caller learns of them only from the message.
            response = ex.getMessage();
        }
        return response;
    }

    public String handleRequest(String input) {
        String response;
        try {
            // Gson fills the fields by name and does not use the @JsonCreator constructor.
            TaskFields task = new Gson().fromJson(input, TaskFields.class);
            TalentPoolController.suggestProfessionals(task);
            response = "Finished successfully.";
        } catch (Exception ex) {
            response = ex.getMessage();
        }
        return response;
    }
}
