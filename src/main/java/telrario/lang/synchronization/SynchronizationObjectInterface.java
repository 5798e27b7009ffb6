/*
 * Declares a single no-argument update callback for implementors.
 */
package telrario.lang.synchronization;

public interface SynchronizationObjectInterface{
    void update();
}
