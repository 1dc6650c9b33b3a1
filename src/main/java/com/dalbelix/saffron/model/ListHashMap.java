package com.dalbelix.saffron.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Simple container for list of Hashmap.
 * HashMap usually contains a couple of String Keys => String Values.
 */
public class ListHashMap  extends ArrayList<HashMap<String, String>>{
}
