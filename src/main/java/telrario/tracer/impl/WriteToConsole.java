package telrario.tracer.impl;

public class WriteToConsole extends AbstractWriter {

    /**
     * Sends the formatted message to standard output.
     * @param message the formatted message
     */
    @Override
    public void sendMessage(StringBuffer message) {
        // Locking on the class object, not the instance, keeps messages from separate writers from
        // interleaving on standard output.
        synchronized (WriteToConsole.class) {
            System.out.print(message);
            System.out.flush();
        }
    }

}
