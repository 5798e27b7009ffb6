package telrario.lang.services;

import telrario.util.StringToObjectMap;

/**
 * This class is used only internally by runtime to represent data of classes. An object of this class is created for each
 * test class.
 *
 */
public class ClassData {
  private String name = null;
  /**
   * Field values are keyed by their string id; setting an existing id replaces its value.
   */
  private StringToObjectMap fields = new StringToObjectMap();

  public ClassData(String name_) {
    name = name_;
  }

  public String getName() {
    return name;
  }

  public Object getField(String id) {
    return fields.get(id);
  }

  public void setField(String id, Object o) {
    fields.put(id, o);
  }
}
