package telrario.lang;

/**
* Marker interface for mediator classes.
*/
public interface MediatorInterface
{
	
}
