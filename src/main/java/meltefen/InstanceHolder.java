/*
 * Holds one shared GenericContainer, created when this class is first initialized.
 */
package meltefen;

public class InstanceHolder {
    public static GenericContainer instance = new GenericContainer();
}
