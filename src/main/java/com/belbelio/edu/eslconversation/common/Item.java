/*
 * Lets list entries report whether they are section headers.
 */
package com.belbelio.edu.eslconversation.common;

public interface Item {
    boolean isSection();
}
