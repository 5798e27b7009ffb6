/*
 * Wraps a raw Map of properties; formatting passes the map as given, with the registrar, to the
 * tracer's environment-properties formatter.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

import java.util.Map;

public class EnvironmentPropertiesMessage extends TracerMessage {
    private Map props;

    public EnvironmentPropertiesMessage(TestManager registrar, Map props) {
        super(registrar);
        this.props = props;
    }

    protected StringBuffer format() {
      return tracer.formatEnvironmentProperties(registrar, props);
    }
  }
