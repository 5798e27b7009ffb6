package telrario.lang.synchronization;

import telrario.lang.ModelEvent;
import telrario.util.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * EventPool serves for storing all events (API calls for incoming requests and return events) which were constructed
 * in the current test method. Here we assume that different channels from the point of view of the causal 'happen-before'
 * relation are safely stored in separate channels.
 *
 */
public class EventPool {
  /**
   * Events are kept in arrival order within each channel.
   */
  Hashtable<Object, LinkedList<ModelEvent>> items; // keys - channel Ids, which may be of any Class type
  /**
   * Records channels in first-seen order so getChannel(i) has stable numbering.
   */
  ArrayList<Object> channelsList;
  public EventPool() {
    this(1);
  }

  public EventPool(int channels) {
    items = new Hashtable<Object, LinkedList<ModelEvent>>(channels);
    channelsList = new ArrayList<Object>(channels);
  }

  public void clear() {
    items.clear();
    channelsList.clear();
    size = 0;
  }

  public int size() {
    return size;
  }

  public int channels() {
    return channelsList.size();
  }

  public void addEvent(ModelEvent e) {
    Object channelId = e.getChannelId();
    // Adding is locked, so concurrent actors cannot create a channel twice or lose a count.
    synchronized (items) {
      if (! items.containsKey(channelId)) {
        channelsList.add(channelId);
        items.put(channelId, new LinkedList<ModelEvent>());
      }
      items.get(channelId).addLast(e);
      size++;
    }
  }

  public LinkedList<ModelEvent> getChannel(int i) {
    // i follows channelsList order, not the hash table's iteration order.
    return items.get(channelsList.get(i));
  }


  public String toString() {
    StringBuffer r = new StringBuffer("{");

    // Iterates in hash order, which may differ from the channel numbering.
    for (Object channelId: items.keySet()) {
      r.append(Utils.endl);
      r.append(channelId);
      r.append(":");
      List<ModelEvent> events_in_channel = items.get(channelId);
      for (ModelEvent me: events_in_channel) {
        r.append(Utils.endl);
        r.append("    ");
        r.append(me.toString(false));
      }
    }

    r.append(Utils.endl);
    r.append("}");

    return r.toString();

  }
  
  private int size = 0;

}
