package telrario.tracer;

import telrario.tracer.impl.WriteToMultiple;
import telrario.tracer.impl.WriteToNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Properties;

/**
 * Test trace configuration class.
 */
public class TracerConfiguration implements Serializable {

    /**
     * Serialized configuration files carry this value. Changing it makes files written earlier
     * fail to load, and instantiate then throws TracerInternalError.
     */
    static final long serialVersionUID = 1515323657448323507L;

    /**
     * Name of test tracer configuration property
     */
    public static final transient String CONFIGURATION_FILE_PROPERTY = "telrario.tracer.configuration";

    /**
     * Name of class name property
     */
    public static final transient String CLASS_NAME_PROPERTY = "class";

    /**
     * Properties for test trace formatters
     */
    private Properties formatterProperties = null;

    /**
     * Properties for test trace writers
     */
    private Properties[] writerProperties = null;

    /**
     * Test trace levels
     */
    public static final transient String TRACE_ALL = "all";
    public static final transient String TRACE_MODEL = "model";
    public static final transient String TRACE_SCENARIO = "scenario";

    public static final transient String TRACE_FAILURES_ONLY = "failures";


    /**
     * The verbosity of the test trace
     */
    private String traceLevel = TRACE_ALL;

    /**
     * Trace the "user defined" prints, and other info manually traced by the user
     */
    private boolean traceUserInfo = true;


    /**
     * The currently in-use configuration instance
     */
    private static transient TracerConfiguration instance = null;

    /**
     * The only way to instantiate a configuration
     *
     * @return the main or new configuration instance
     */
    static synchronized TracerConfiguration instantiate() {
        // The file is read only on the first call, so later changes to the system property or to
        // the file have no effect in this process. If reading fails, instance stays null and the
        // next call tries again.
        if (instance == null) {
            final String configurationFilePath = System.getProperty(CONFIGURATION_FILE_PROPERTY);
            if (configurationFilePath != null) {
                final File configurationFile = new File(configurationFilePath);
                // This sets the fields straight from the file and skips the setters' checks.
                // configure and instantiateStrategyObject check again what they rely on.
                try (final FileInputStream fileStream = new FileInputStream(configurationFile);
                     final ObjectInputStream configurationStream = new ObjectInputStream(fileStream)) {
                    instance = (TracerConfiguration)configurationStream.readObject();
                } catch (Throwable e) {
                    throw new TracerInternalError(TracerConfiguration.class.getName()
                            + ".instantiate() "
                            + "cannot restore serialized configuration from file "
                            + configurationFile, e);
                }
            }
            // With the property unset, the defaults apply: all levels traced, user info on, no
            // formatter and no writer properties.
            if (instance == null) {
                instance = new TracerConfiguration();
            }
        }
        return instance;
    }


    /**
     * Serialize (this configuration instance to disk)
     */
    public void serialize() {
        // Without the property this does nothing. With it, the file is overwritten, and
        // instantiate reads it back in a later process.
        final String configurationFilePath = System.getProperty(CONFIGURATION_FILE_PROPERTY);
        if (configurationFilePath != null) {
            final File configurationFile = new File(configurationFilePath);
            try (final FileOutputStream fileStream = new FileOutputStream(configurationFile);
                 final ObjectOutputStream configurationStream = new ObjectOutputStream(fileStream)) {
                configurationStream.writeObject(this);
            } catch (Throwable e) {
                throw new TracerInternalError(TracerConfiguration.class.getName()
                        + ".serialize() "
                        + "cannot serialize configuration to file "
                        + configurationFile, e);
            }
        }
    }

    

    /**
     * Returns the current formatter properties
     *
     * @return current formatter properties
     */
    public Properties getFormatterProperties() {
        return formatterProperties;
    }


    /**
     * Sets the formatter properties for this configuration
     *
     * @param formatterProperties the formatter properties to set
     */
    public void setFormatterProperties(Properties formatterProperties) {
        // Null is accepted and clears the properties. configure then leaves the tracer's formatter
        // as it is.
        if (formatterProperties != null
                &&
            !formatterProperties.containsKey(CLASS_NAME_PROPERTY)) {
            throw new TracerInternalError(TracerConfiguration.class.getName() + ".setFormatterProperties(Properties) "
                                  + "formatter properties must contain formatter class name");
        }
        // This keeps the given object itself, so later edits to it change this configuration.
        this.formatterProperties = formatterProperties;
    }

    /**
     * Returns the current writer properties
     *
     * @return current writer properties
     */
    public Properties[] getWriterProperties() {
        return writerProperties;
    }

    /**
     * Sets the writer properties
     *
     * @param writerProperties the writer properties
     */
    public void setWriterProperties(Properties[] writerProperties) {
        // Every element is checked before anything is stored, so on failure the previous value
        // remains. An empty array is accepted and later yields WriteToNull.
        if (writerProperties != null) {
            for (int i = 0; i < writerProperties.length; i++) {
                if (!writerProperties[i].containsKey(CLASS_NAME_PROPERTY)) {
                    throw new TracerInternalError(TracerConfiguration.class.getName() + ".setWriterProperties(Properties[]) "
                                          + " writer properties must contain writer class name");
                }
            }
        }
        this.writerProperties = writerProperties;
    }

    /**
     * Returns the current trace level parameter
     *
     * @return current trace level parameter
     */
    public String getTraceLevel() {
        return traceLevel;
    }

    /**
     * Sets the trace level parameter
     *
     * @param traceLevel the trace level parameter
     */
    public void setTraceLevel(String traceLevel) {
        // Null also fails here, and the current level stays unchanged.
        if (!(TRACE_ALL.equals(traceLevel) ||
              TRACE_MODEL.equals(traceLevel) ||
              TRACE_SCENARIO.equals(traceLevel) ||
              TRACE_FAILURES_ONLY.equals(traceLevel))) {
            // Unlike the other checks in this class, this one throws TracerException.
            throw new TracerException(TracerConfiguration.class.getName() + ".setTraceLevel(String) "
                    + "unrecognized trace level specification: "
                    + traceLevel);
        }
        this.traceLevel = traceLevel;
    }

    /**
     * Returns whether to trace "user defined" info
     *
     * @return whether to trace "user defined" info
     */
    public boolean isTraceUserInfo() {
        return traceUserInfo;
    }

    /**
     * Sets whether to trace "user defined" info
     *
     * @param traceUserInfo whether to trace "user defined" info
     */
    public void setTraceUserInfo(boolean traceUserInfo) {
        this.traceUserInfo = traceUserInfo;
    }

    /**
     * Private utility method.
     * Based on this configuration's formatter properties, creates and configures a formatter
     *
     * @return the created and configured formatter
     */
    private TraceFormatter createAndConfigureFormatter() {
        return createAndConfigureFormatter(getFormatterProperties());
    }

    /**
     * Private utility method.
     * Based on the received properties, creates and configures a formatter
     *
     * @param formatterProperties specification properties for the formatter
     * @return the created and configured formatter
     */
    private static TraceFormatter createAndConfigureFormatter(Properties formatterProperties) {
        final TraceFormatter newFormatter = (TraceFormatter)instantiateStrategyObject(formatterProperties, "formatter");
        // The formatter receives the whole property set, including the class entry.
        newFormatter.configure(formatterProperties);
        return newFormatter;
    }

    /**
     * Private utility method.
     * Based on the user's writer properties, creates and configures a writer
     *
     * @return the created and configured writer
     */
    private TraceWriter createAndConfigureWriter() {
        return createAndConfigureWriter(getWriterProperties());
    }

    /**
     * Private utility method.
     * Based on the user's writer properties, creates and configures a writer
     *
     * @param writerProperties user supplied writer properties
     * @return the created and configured writer
     */
    private static TraceWriter createAndConfigureWriter(Properties[] writerProperties) {
        if (writerProperties != null) {
            if (writerProperties.length > 0) {
                // With exactly one entry, that writer is returned unwrapped. Two or more are added
                // in array order to a WriteToMultiple.
                if (writerProperties.length > 1) { // Multi writer
                    final WriteToMultiple multiWriter =
                            new WriteToMultiple();
                    for (int i = 0; i < writerProperties.length; i++) {
                        multiWriter.addTraceWriter(createAndConfigureWriter(writerProperties[i]));
                    }
                    return multiWriter;
                } else { // Single writer
                    return createAndConfigureWriter(writerProperties[0]);
                }
            } else {
                // An empty array means nothing gets written.
                return new WriteToNull();
            }
        } else {
            return new WriteToNull();
        }
    }

    /**
     * Private utility method.
     * Based on the received properties, creates and configures a writer
     *
     * @param writerProperties specification properties for the newly created writer
     * @return the created and configured writer
     */
    private static TraceWriter createAndConfigureWriter(Properties writerProperties) {
        final TraceWriter newWriter = (TraceWriter)instantiateStrategyObject(writerProperties, "writer");
        newWriter.configure(writerProperties);
        return newWriter;
    }

    /**
     * Private utility method.
     * Based on the received properties, instantiates and returns
     * an object instantiating a class whose name is provided in those properties.
     *
     * @param properties specification properties for the object to be instantiated
     * @param kind short description of the object to be instantiated
     * @return an object instantiating a class whose name is provided in the specified properties
      */
    private static Object instantiateStrategyObject(Properties properties, String kind) {
        // The setters already require this key, but a deserialized configuration bypasses them, so
        // it is checked again here.
        final String className = properties.getProperty(CLASS_NAME_PROPERTY);
        if (className == null) {
            throw new TracerException(TracerConfiguration.class.getName() + ".instantiateStrategyObject() "
                                  + " class of " + kind + " is not specified");
        }
        try {
            // The class is loaded through this class's loader, so the named class must be visible
            // there and have a public no-argument constructor. Any failure, including one thrown
            // by the constructor, becomes a TracerException.
            final Class clazz = TracerConfiguration.class.getClassLoader().loadClass(className);
            return clazz.newInstance();
        } catch (Throwable e) {
            throw new TracerException(TracerConfiguration.class.getName() + ".instantiateStrategyObject() "
                                  + "cannot instantiate " + kind, e);
        }
    }

    /**
     * Configures a tracer based on this configuration
     *
     * @param tracer the traced to be configured
     */
    synchronized void configure(Tracer tracer) {
        // Null properties leave the tracer's current formatter or writer in place instead of
        // resetting them.
        if (getFormatterProperties() != null) {
            tracer.setFormatter(createAndConfigureFormatter());
        }
        if (getWriterProperties() != null) {
            tracer.setTraceTo(createAndConfigureWriter());
        }
        // Start with everything traced, then switch groups off. The levels are cumulative: model
        // drops the implementation group, scenario also drops the model group, and failures also
        // drops the scenario group.
        tracer.setTraceAll(true);
        if (!TRACE_ALL.equals(getTraceLevel())) {
            if (TRACE_MODEL.equals(getTraceLevel())) {
                tracer.setTraceImplementationGroup(false, true);
            } else if (TRACE_SCENARIO.equals(getTraceLevel())) {
                tracer.setTraceImplementationGroup(false, true);
                tracer.setTraceModelGroup(false, true);
            } else if (TRACE_FAILURES_ONLY.equals(getTraceLevel())) {
                tracer.setTraceImplementationGroup(false, true);
                tracer.setTraceModelGroup(false, true);
                tracer.setTraceScenarioGroup(false);
            } else {
                // This is reached only when the level came from a serialized file, since
                // setTraceLevel rejects any other value.
                throw new TracerInternalError(TracerConfiguration.class.getName() + ".configure(Tracer) "
                        + "unrecognized trace level specification: "
                        + getTraceLevel());
            }
        }
        tracer.setTraceUserInfo(isTraceUserInfo());
    }
}
