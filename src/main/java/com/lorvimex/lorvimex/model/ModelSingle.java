/*
 * Holds one int, numbers, which reads zero until setNumbers is called.
 */
package com.lorvimex.lorvimex.model;

public class ModelSingle {
    int numbers;

    public int getNumbers() {
        return numbers;
    }

    public void setNumbers(int numbers) {
        this.numbers = numbers;
    }
}
