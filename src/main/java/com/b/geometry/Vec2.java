/*
 * Holds a mutable float 2D point whose methods change it in place; subclasses reach the protected
 * fields directly.
 */
package com.b.geometry;

public class Vec2 {
    protected float x;
    protected float y;

    public Vec2() {
        this.x = 0.0f;
        this.y = 0.0f;
    }

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    /**
     * The compound assignment narrows the double sum back to float, so precision beyond float is
     * lost.
     */
    public void translateX(double value) {
        x += value;
    }

    public void translate(double x, double y) {
        this.x += x;
        this.y += y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Copies both coordinates, so later changes to other leave this vector unchanged.
     */
    public void copyFrom(Vec2 other) {
        this.x = other.x;
        this.y = other.y;
    }

    public float getY() {
        return y;
    }

    public void addVector(Vec2 otherVector) {
        x += otherVector.x;
        y += otherVector.y;
    }

    public void translateY(double value) {
        y += value;
    }

    public void setY(float y) {
        this.y = y;
    }

    /**
     * Subtracts each component in place; subtract(2, 3) on (5, 5) leaves (3, 2).
     */
    public void subtract(float x, float y) {
        this.x -= x;
        this.y -= y;
    }

    public void subtractVector(Vec2 otherVector) {
        x -= otherVector.x;
        y -= otherVector.y;
    }

    public void subtractX(double value) {
        x -= value;
    }

    public void addX(float value) {
        x += value;
    }

    public void addY(float value) {
        y += value;
    }
}
