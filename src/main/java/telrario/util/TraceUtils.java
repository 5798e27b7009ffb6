/*
 * Formats values as readable text for trace output. The Object overload picks a format from the
 * runtime type after counting array dimensions. Arrays go to a reflective recursive printer, and
 * lists, maps and other collections go to helpers that call it again on each element. The
 * primitive overloads rely on string concatenation.
 */
package telrario.util;

import java.lang.reflect.Array;

public class TraceUtils
{
  /**
   * Strips one array level per loop, appending "[]", then puts the innermost type's name in front;
   * for int[][] the loop adds "[][]" and leaves int, giving "int[][]".
   */
  public static String typeToString( Class cl ) 
  {
	  
	  StringBuffer buf = new StringBuffer() ;
	  while( cl.isArray()) {
		  buf.append("[]") ;
		  cl = cl.getComponentType() ;
	  }
	  buf.insert(0, cl.getName()) ;
	  return buf.toString();
  }

  public static String objectToString( Object o ) 
  {
	  if( o == null) return "null";
	  Class cl = o.getClass();
	  // i ends as the number of array dimensions (0 for a non-array) and cl as the innermost
	  // component type; both go to arrayToString.
	  int i = 0;
	  while( cl.isArray() ) {
		  i++;
		  cl = cl.getComponentType();
	  } 
	  // Order matters: String and Class come before the generic cases, arrays before collections,
	  // and List before Collection, so lists print in square brackets and other collections in
	  // braces; anything else uses its own toString.
	  if(o instanceof String)
		  return (String) o;
	  else if(o instanceof Class)
		  return typeToString((Class) o) ;  
	  else if (i > 0)
		  return arrayToString(o,i,cl);
	  else if (o instanceof java.util.List)
		  return listToString((java.util.List)o );
	  else if (o instanceof java.util.Map)
		  return mapToString((java.util.Map)o );
	  else if (o instanceof java.util.Collection)
		  return collectionToString((java.util.Collection)o );
	  else		  	  
		  return o.toString(); 
  }
	  
  public static String objectToString( boolean o ) 
  {
	return "" + o;
  }
  
  public static String objectToString( char o ) 
  {
	return "" + o;
  }

  public static String objectToString( short o ) 
  {
	return "" + o;
  }
  
  public static String objectToString( int o ) 
  {
	return "" + o;
  }
  
  public static String objectToString( long o ) 
  {
	return "" + o;
  }

  public static String objectToString( float o ) 
  {
	return "" + o;
  }
  
  public static String objectToString( double o ) 
  {
	return "" + o;
  }

  static String arrayToString(Object o,int i, Class cl) 
  {
	StringBuffer buf = new StringBuffer();
	putArrayInStringBuffer(buf, o,i,cl);
	return buf.toString();
  }

  // i is the remaining number of dimensions, cl the innermost component type
  static void putArrayInStringBuffer(StringBuffer buf, Object o,int i, Class cl) 
  {
		// A null row of a jagged array is printed as null, as a null element is.
		if( o == null ) { buf.append("null"); return; }
		int l = Array.getLength(o); 
		int j=0;
		buf.append('[');
		// At the last dimension the elements are printed; a primitive array needs the matching
		// typed Array getter, chosen by comparing cl with each primitive TYPE.
		if( i == 1 ) {
			if( cl.isPrimitive() ) 
				if( cl.equals(Boolean.TYPE) ) {
					for( ; j < l ; ) {
						if( j != 0 ) buf.append(',');
						buf.append(Array.getBoolean(o,j)) ;
						j++;
					}
				}
				else if( cl.equals(Character.TYPE) ) {
					for( ; j < l ; ) {
						if( j != 0 ) buf.append(',');
						buf.append(Array.getChar(o,j)) ;
						j++;
					}
				}
				else if( cl.equals(Byte.TYPE) ) {
					for( ; j < l ; ) {
						if( j != 0 ) buf.append(',');
						buf.append(Array.getByte(o,j)) ;
						j++;
					}
				}
				else if( cl.equals(Short.TYPE) ) {
					for( ; j < l ; ) {
						if( j != 0 ) buf.append(',');
						buf.append(Array.getShort(o,j)) ;
						j++;
					}
				}
				else if( cl.equals(Integer.TYPE) ) {
					for( ; j < l ; ) {
						if( j != 0 ) buf.append(',');
						buf.append(Array.getInt(o,j)) ;
						j++;
					}
				}
				else if( cl.equals(Long.TYPE) ) {
					for( ; j < l ; ) {
						if( j != 0 ) buf.append(',');
						buf.append(Array.getLong(o,j)) ;
						j++;
					}
				}
				else if( cl.equals(Float.TYPE) ) {
					for( ; j < l ; ) {
						if( j != 0 ) buf.append(',');
						buf.append(Array.getFloat(o,j)) ;
						j++;
					}
				}
				else if( cl.equals(Double.TYPE) ) {
					for( ; j < l ; ) {
						if( j != 0 ) buf.append(',');
						buf.append(Array.getDouble(o,j)) ;
						j++;
					}
				}
				else {
					for( ; j < l ; ) {
						if( j != 0 ) buf.append(',');
						j++;
					}
				} 
			  else {
					// Object elements go through StringBuffer.append(Object), which prints their
					// own toString or "null", not objectToString.
					for( ; j < l ; ) {
						if( j != 0 ) buf.append(',');
						buf.append(Array.get(o,j)) ;
						j++;
					}
			  }
		} else {
			// A higher dimension recurses on each row with one dimension less; new
			// int[][]{{1,2},{3}} prints as "[[1,2],[3]]".
			for( ; j < l ; ) {
				if( j != 0 ) buf.append(',');
					putArrayInStringBuffer(buf, Array.get(o,j),i-1,cl);
					j++;
			}
		}
		 buf.append(']');
   }

  /**
   * Reads by index and gives "[a, b]", each element formatted by objectToString.
   */
  static String listToString( java.util.List l ) 
  {
	  StringBuffer b= new StringBuffer("[");
	  for(int i = 0; i< l.size(); i++ ) {
		  if(i > 0 ) b.append(", ");
		  b.append(objectToString (l.get(i))) ;
	  }
	  b.append(']');
	  return b.toString();
  }
 
  /**
   * Prints each entry as "(key : value)" in the map's key iteration order, e.g. "{(a : 1), (b :
   * 2)}", looking each value up again with get.
   */
  static String mapToString( java.util.Map m ) 
  {
	  StringBuffer b= new StringBuffer("{");
	  boolean first = true;
	  for( java.util.Iterator i = m.keySet().iterator(); i.hasNext();
		   )
		  {
			  Object k = i.next();
			  if(!first) b.append(", ");
			  first = false;
			  b.append("(");
			  b.append(objectToString (k)) ;
			  b.append(" : ");
			  b.append(objectToString (m.get(k))) ;
			  b.append(")");
		  }
	  b.append('}');
	  return b.toString();
  }

  /**
   * Same layout as mapToString for single elements: "{a, b}" in iteration order, or "{}" when
   * empty.
   */
  static String collectionToString( java.util.Collection m ) 
  {
	  StringBuffer b= new StringBuffer("{");
	  boolean first = true;
	  for( java.util.Iterator i = m.iterator(); i.hasNext();
		   )
		  {
			  Object e = i.next();
			  if(!first) b.append(", ");
			  first = false;
			  b.append(objectToString (e)) ;
          }
	  b.append('}');
	  return b.toString();
  }

}
