/*
 * Node holding one int and the next and previous links of IntList's circular doubly linked list.
 */
package telrario.util;

class IntListNode {

    IntListNode _next = null;
    IntListNode _prev = null;
    int _val = 0;

    IntListNode(int elem) { this._val = elem; }

    /**
     * Copies only the value; links stay null until the caller relinks them.
     */
    IntListNode(IntListNode right) { this._val = right._val; }

    public Object clone() {
        return new IntListNode(this._val);
    }
}
