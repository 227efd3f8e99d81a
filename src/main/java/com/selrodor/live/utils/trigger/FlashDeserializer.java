package com.selrodor.live.utils.trigger;

import com.selrodor.live.model.lightshow.Flash;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a Flash by its serialized field names. It uses a Gson of its own, since the one it is
 * registered with would call it again. Wrong value types throw JsonSyntaxException.
 */
public class FlashDeserializer implements JsonDeserializer<Flash> {

    /**
     * One Gson per deserializer, reused for every call; nothing is registered on it, so Flash is
     * read field by field.
     */
    private final Gson gson = new Gson();

    @Override
    public Flash deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // A JSON null element gives null rather than a Flash.
        return gson.fromJson(json, Flash.class);
    }
}
