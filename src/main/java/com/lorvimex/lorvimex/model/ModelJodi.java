/*
 * Holds one String, numbers, through a getter and setter; null until set.
 */
package com.lorvimex.lorvimex.model;

public class ModelJodi {
    String numbers;

    public String getNumbers() {
        return numbers;
    }

    public void setNumbers(String numbers) {
        this.numbers = numbers;
    }
}
