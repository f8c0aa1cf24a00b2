/*
 * Result of EvaluationClock.checkDate: whether a time lies in range.
 */
package unnamed;

public enum DateStatus {
    VALID,
    INVALID
}
