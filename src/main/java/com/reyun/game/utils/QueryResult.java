package com.reyun.game.utils;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored records, oldest first; each row has id, what and value.
 */
public class QueryResult {
    public List<ContentValues> records = new ArrayList<>();
}
