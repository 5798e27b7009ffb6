package telrario.lang;

import telrario.iterators.lang.IObjectIterator;
import telrario.util.IdentityList;
import telrario.util.WeakIdentitySet;

/**
* All mediator objects created by the pushing of ModelClass instances
* (in fact, their implementation fields) into class mediator are stored here.
* This set is used to avoid creation of copies of one object depictable by several mediators.
*/
public class MediatorSet
{
	WeakIdentitySet set = new WeakIdentitySet();
	MediatorSet parent = null;
	/**
	 * Children are searched in the order they were added. This list is filled by the constructor
	 * of each child through addChild.
	 */
	IdentityList children = new IdentityList();
	ModelClass mclass = null;
	
	/**
	* Creates a child set as instance of the class entitled
	* and haves the given set as the parent.
	*/
	public MediatorSet(ModelClass cls, MediatorSet parentSet)
	{
		mclass = cls;
		parent = parentSet;
		// Registering with the parent here makes this set reachable when find runs on the parent.
		if (parentSet != null)
			parentSet.addChild(this);
	}

	/**
	* Adds the mediator object set instance.
	*
	* @param implRefs contains the implementation references found in
	*        the object under push in the mediator.
	* @return If a mediator object with these references is already present,
	*        returns it. Otherwise, adds the given object and returns null.
	*/
	public ModelObject add(ModelObject object, Object[] implRefs)
	{
		// The search covers this set, its descendants and, through the parent, the rest of the
		// tree. It throws on a conflict, so an object is added only when no match exists anywhere.
		ModelObject res = find(implRefs,null,true);
		if (res == null)
			set.add(object);
		return res;
	}

	/**
	* Adds object to the set of implementors.
	*
	* @param p_object The object to register.
	*/
	public void add(ModelObject p_object)
	{
		// A null object is ignored.
		if (p_object == null)
			return;
		set.add(p_object);
	}

	/**
	* Removes object from the set of implementors..
	*
	* @param p_object The object to remove.
	*/
	public void remove(ModelObject p_object)
	{
		if (p_object != null)
			set.remove(p_object);
	}
		
	/**
	* Adds a child set.
	*/
	public void addChild(MediatorSet child)
	{
		children.addLast(child);
	}
	
	/**
	* Finds the mediator object containing the given set of implementation references.
	*/
	public ModelObject find(Object[] implRefs)
	{
		// This searches only this set, with no children or parent. It returns the first match and
		// makes no conflict check.
		for (IObjectIterator i=set.iterator();!i.stop();i.shift())
			if (((ModelObject)i.value())._ts_compareImplementationFields(implRefs))
				return (ModelObject)i.value();
		
		return null;
	}
	
	/**
	* Finds the mediator object containing the given set of implementation references.
	*
	* @param implRefs The set of implementation references provided for search.
	* @param parentFinder The child set from which the search was passed up to this set;
	*        it is skipped when searching the children.
	* @param goUp Should the search operation be passed from the current instance of
	*        mediator set to the parent set?
	* @return The found object. If several objects with the same set of implementation
	*         references were found, then ConflictingMediatorObjectsException is thrown.
	*/
	public ModelObject find(Object[] implRefs, MediatorSet parentFinder,boolean goUp)
	{
		ModelObject found = null;
		
		// Search own set
		ModelObject o;
		for (IObjectIterator i=set.iterator();!i.stop();i.shift())
			if (((o = (ModelObject)i.value()))._ts_compareImplementationFields(implRefs))
			{
				found = o;
				break;
			}

		// Push down the tree
		ModelObject other = null;
		
		MediatorSet c;
		
		for (int j = 0;j < children.size();j++)
		{
			// Skipping the child the search came from stops the search from bouncing between
			// parent and child.
			if (parentFinder != (c=(MediatorSet)children.get(j))) // Search among all children except the one the search came from
			{
				// Children are searched downward only (goUp false), so each subtree is visited
				// once per call.
				other = c.find(implRefs,null,false);
				// A match in two different places means two mediators claim the same references,
				// and this is reported by throwing.
				if (found != null && other != null)
					throw new ConflictingMediatorObjectsException(found,other,implRefs);
				else if (other != null)
					found = other;
			}
		}
		
		// Any match found above, in a sibling or ancestor subtree, conflicts with this class, even
		// when nothing matched locally.
		if (goUp && parent != null) // Go up, finding as a parent node
		{
			other = parent.find(implRefs,this,true);
			if (other != null)
				throw new ConflictingMediatorObjectsException(other,mclass._ts_name,implRefs);
		}

		return found;
	}
	
}
