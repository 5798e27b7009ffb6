package telrario.lang;

/**
 * Thrown when no correct series was found.
 * 
 */
public class NoCorrectSeriesException extends StateSynchronizationException {

  public NoCorrectSeriesException() {
    // Carries no cause, tags or values.
    super("Serialization failed: No correct series found", null, null, null);
  }

}
