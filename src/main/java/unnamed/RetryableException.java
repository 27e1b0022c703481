/*
 * Checked exception declaring no fields and only the default constructor.
 */
package unnamed;

public class RetryableException extends Exception {
}
