/*
 * Holds the database file name and the table names, whose positions serve as the table indexes in
 * menu keys and adapters. Reordering the array changes which table every index opens.
 */
package com.belbelio.edu.eslconversation.database;

/**
 * Names shared by the database and the classes that read it.
 */
public interface KEYConstants {
    String DATABASE_NAME = "eslconversation.db";
    /**
     * The tables, by the table index that the adapters hold. Tables 0 and 1 are the conversations,
     * the only ones with an "audio" column filled.
     */
    String[] TABLES = {"daily_conversations", "travel_conversations", "idioms", "phrasal_verbs",
            "slang", "grammar", "vocabulary", "proverbs", "business_phrases", "travel_phrases",
            "short_stories", "greetings", "questions", "expressions", "dialogues",
            "tongue_twisters", "quotes", "pronunciation"};
}
