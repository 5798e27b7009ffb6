/*
 * Packs a tested method's iteration bookkeeping into one long array: a move/last pair per
 * iteration variable, an end bit at 2n when there are two or more variables, then the
 * state-variable bits. The nested IterationFlags holds the caller-side view, with usage and last
 * bits per variable and one independence bit per unordered pair. retrieveFlags reads an
 * IterationFlags and decides, odometer style, which variable advances and which lower dependent
 * ones restart; next then reports whether another step remains. Copying and equality use the
 * method id, the variable count and the whole array.
 */
package telrario.lang;

public class AbstractAction implements Cloneable {

  int _ts_method = 0;

  public int method() {
    return _ts_method;
  }
  
  //SUPPORT FOR OUTPUT
  @Override public String toString() {
    StringBuffer b = new StringBuffer(_ts_ivars+"");
    b.append("{");
    for (int i=0; i<_ts_ivars; i++){
      if (i != 0) b.append(", ");
      // Extracts the pair for variable i, with the move bit low and the last bit high, both stored
      // inverted: value 0 (moving and last) prints II, 1 prints L0, 2 prints 0M and 3 prints 00.
      switch ((int)((this._ts_flags[2*i/AbstractAction.CHUNK_SIZE] & (3L << 2*i%AbstractAction.CHUNK_SIZE)) >> 2*i%AbstractAction.CHUNK_SIZE)) {
      case 1:
        b.append("L0");
        break;
      case 2:
        b.append("0M");
        break;
      case 3:
        b.append("00");
        break;
      default:
        b.append("II");
      }
    }
    b.append("}");
    return b.toString();
  }

  //TYPE AND FIELDS FOR ITERATION HANDLING
  static final int CHUNK_SIZE    = 64;
  /**
   * Every odd bit is set, which selects the last bit of each pair.
   */
  static final long LGRID = 0xAAAAAAAAAAAAAAAAL;

  protected int  _ts_ivars = 0;
  // two bits per iteration variable (move, last), followed by one bit per state variable
  protected long[] _ts_flags = null;
  
  //MAIN FUNCTIONS
  public AbstractAction (int method, int iterationVariables, int stateVariables){
    this._ts_method = method;
    this._ts_ivars = iterationVariables;
    // The end bit only counts when n > 1, hence the -1 otherwise; for n=3 and 2 state variables,
    // (6+2)/64+1 = 1 long holds the 9 bits. With no variables at all the array is null, so the
    // flag accessors are only usable when one count is positive.
    this._ts_flags = (iterationVariables == 0 && stateVariables == 0)
                 ? null
                 : new long[((2*iterationVariables+stateVariables + (iterationVariables > 1 ? 0 : -1))/AbstractAction.CHUNK_SIZE) + 1];
  }
  
  protected void _ts_copyBase(AbstractAction other){
    this._ts_method = other._ts_method;
    this._ts_ivars = other._ts_ivars;
    // The array is cloned so the copy's bits change apart from the source's.
    this._ts_flags = other._ts_flags == null ? null : other._ts_flags.clone();
  }

  protected boolean _ts_compareBase(AbstractAction other){
    if (this._ts_method != other._ts_method) return false;
    if (this._ts_ivars != other._ts_ivars) return false;
    // Two null arrays match and a single null array does not; otherwise lengths and every long
    // must agree.
    if (this._ts_flags == null && other._ts_flags != null) return false;
    else if (this._ts_flags == null && other._ts_flags == null) return true;
    else if (other._ts_flags == null || this._ts_flags.length != other._ts_flags.length) return false;
    else for (int i=0; i<this._ts_flags.length; i++){
      if (this._ts_flags[i] != other._ts_flags[i]) return false;
    }
    return true;
  }
  
  public AbstractAction (AbstractAction other) {
    _ts_copyBase(other);
  }
  
  public Object clone(){
    return new AbstractAction(this);
  }

  @Override
  public boolean equals (Object o) {
    if (o == null) return false;
    if (o == this) return true;
    if (!(o instanceof AbstractAction)) return false;
    return _ts_compareBase((AbstractAction)o);
  }
  
  public AbstractAction _ts_actionClone(){
    return (AbstractAction)this.clone();
  }
  
  //STATE VARIABLE FIELDS
  public boolean isStateVariableInitialized(int i){
    // State bits follow the pairs and, for n > 1, the end bit; for n=3 state variable 0 is bit 7,
    // and for n=1 it is bit 2.
    i += 2*this._ts_ivars + (this._ts_ivars > 1 ? 1 : 0);
    int j  = i / AbstractAction.CHUNK_SIZE;
    i = i % AbstractAction.CHUNK_SIZE;
    return ((this._ts_flags[j] & (1L << i)) != 0) ? true : false; 
  }
  
  public void setStateVariableInitialized(int i){
    i += 2*this._ts_ivars + (this._ts_ivars > 1 ? 1 : 0);
    int j  = i / AbstractAction.CHUNK_SIZE;
    i = i % AbstractAction.CHUNK_SIZE;
    this._ts_flags[j] |= (1L << i);
  }
  
  //ITERATION VARAIBLE FLAGS
  
  public boolean isIterationMove(int i){
    i *= 2;
    int j = i / AbstractAction.CHUNK_SIZE;
    i = i % AbstractAction.CHUNK_SIZE;
    // A cleared bit means moving, so a freshly zeroed array reports every variable as moving and,
    // likewise, as last.
    return ((this._ts_flags[j] &  (1L << i)) == 0 ) ? true : false;
  }
  
  public void setIterationMove(int i, boolean value){
    i *= 2;
    int j = i / AbstractAction.CHUNK_SIZE;
    i = i % AbstractAction.CHUNK_SIZE;
    if (value) this._ts_flags[j] &= ~(1L << i);
    else       this._ts_flags[j] |=  (1L << i);
  }
  
  public boolean isIterationLast(int i){
    i *= 2; i++;
    int j = i / AbstractAction.CHUNK_SIZE;
    i = i % AbstractAction.CHUNK_SIZE;
    return ((this._ts_flags[j] & (1L << i)) == 0) ? true : false;
  }
  
  public void setIterationLast(int i, boolean value){
    i *= 2; i++;
    int j = i / AbstractAction.CHUNK_SIZE;
    i = i % AbstractAction.CHUNK_SIZE;
    if (value) this._ts_flags[j] &= ~(1L << i);
    else       this._ts_flags[j] |=  (1L << i);
  }
  
  public boolean isIterationInitialized(int i){
    i *= 2;
    int j = i / AbstractAction.CHUNK_SIZE;
    i = i % AbstractAction.CHUNK_SIZE;
    // True when either pair bit is set, that is unless the variable is both moving and last.
    return ((this._ts_flags[j] & (3L << i)) != 0) ? true : false;
  }
  
  private void setIterationInitialized(int i){
    i *= 2;
    int j = i / AbstractAction.CHUNK_SIZE;
    i = i % AbstractAction.CHUNK_SIZE;
    // Clearing both bits restores moving-and-last, after which isIterationInitialized returns
    // false.
    this._ts_flags[j] &= ~(3L << i);
  }
  
  public void retrieveFlags(IterationFlags f){
    switch (this._ts_ivars){
    case 0: return;
    case 1: 
      // With one variable there is no end bit; next reads this last bit directly.
      setIterationLast(0, f.getLast(0) );
      setIterationMove(0, true);
      return;
    default:
      // e marks variables already restarted by a higher variable moving, so the loop skips them.
      boolean   e[] = new boolean[this._ts_ivars];
      boolean next = false;
      int     i;
      // Runs from the highest index down. For two dependent used variables: while variable 0 is
      // not last, variable 1 stays and variable 0 moves; once variable 0 is last, variable 1 moves
      // and variable 0 restarts.
      for (i=this._ts_ivars-1; i>= 0; i--){
        if (!e[i]) {
          boolean l = f.getLast(i);
          boolean u = f.getUsage(i);
          // Any used variable that is not yet last means another step exists.
          if (u) if (!l) next = true;
          setIterationLast(i, l); 
          // An unused variable that cannot move keeps its move bit as it was.
          if (toMove(i, e, f)) setIterationMove(i, e, f);
          else if (u) setIterationMove(i, false);
        }
      }
      if (!next){
        // No used variable can advance, so this sets the bit at 2n, which makes next() return
        // false.
        i = (2*this._ts_ivars);
        this._ts_flags[i/AbstractAction.CHUNK_SIZE] |= (1L << i%AbstractAction.CHUNK_SIZE); 
      }
      
      return;
    }
  }
  
  private void setIterationMove(int i, boolean[] e, IterationFlags f){
    // After i moves, each lower variable not yet restarted that i depends on is cleared to
    // moving-and-last and marked in e.
    setIterationMove(i, true);
    for (int j=0; j<i; j++){
      if (!e[j] && !f.getIndependence(i, j)) {
        setIterationInitialized(j);
        e[j] = true;
      }
    }
  }
  
  private boolean toMove(int i, boolean[] e, IterationFlags f){
    for (int j=0; j<i; j++){
      // Blocks i while a lower dependent variable is used, not restarted and not yet last.
      if (!e[j] && !f.getIndependence(i, j) && f.getUsage(j) && !f.getLast(j)) return false;
    }
    return true;
  }
  
  public boolean next () {
    switch (this._ts_ivars){
    case 0: 
      return false;
    case 1:
      // retrieveFlags has already set the move bit to moving, so this is true exactly when the
      // single variable is not last.
      return (this._ts_flags[0] & 3) != 0; 
    default:
      int i = (2*this._ts_ivars);
      return (this._ts_flags[i/AbstractAction.CHUNK_SIZE] & (1L << i%AbstractAction.CHUNK_SIZE)) == 0; 
    }
  } 
  
  /**
   * Usage bit at 2i (set means used), last bit at 2i+1 (clear means last), then the independence
   * bits from 2n.
   */
  public static class IterationFlags{
  
    long[] _ts_flags = new long[0];
    int    _ts_size  = 0;
    
    //MAIN FUNCTIONS
    public Object clone(){
      return new IterationFlags(this);
    }
    
    //SUPPORT FOR OUTPUT
    @Override
    public String toString(){
      StringBuffer b = new StringBuffer(this._ts_size+"");
      b.append("{");
      for (int i=0; i<this._ts_size; i++){
        if (i != 0) b.append(", ");
          if (this.getLast(i)) b.append('L');
          else                b.append('0');
          if (this.getUsage(i)) b.append('U');
          else                b.append('0');
      }
      b.append("}{");
      for (int i=0; i<this._ts_size; i++){
        for (int j=0; j<i; j++){
          // Lists the independence bit of each pair with i > j.
          b.append("["+i+", "+j+"]:"+this.get(i, j));
        }
      }
      b.append("}");
      return b.toString();
    }
    
    //MAIN FUNCTIONS
    public IterationFlags() {}
    public IterationFlags(AbstractAction action){
      this._ts_size = action._ts_ivars;
      // For example, n=3 needs 6 pair bits plus 3 independence bits, so (9-1)/64+1 = 1 long. When
      // n is 0 the array stays empty and the copy loops do nothing.
      if (this._ts_size > 0) this._ts_flags = new long[((2*this._ts_size + (this._ts_size*(this._ts_size-1)/2) -1)/AbstractAction.CHUNK_SIZE) + 1];
      int s = 2*this._ts_size/AbstractAction.CHUNK_SIZE, t = 2*this._ts_size%AbstractAction.CHUNK_SIZE;
      // Only last bits are copied, through the odd-bit mask; usage and independence bits start
      // cleared.
      for (int i=0; i<s; i++) this._ts_flags[i] =  action._ts_flags[i] & AbstractAction.LGRID;
      // The shift binds tighter than &, so the mask is the low t bits of LGRID; for n=3, t=6 and
      // it keeps bits 1, 3 and 5.
      if (t != 0) this._ts_flags[s] = action._ts_flags[s] & (AbstractAction.LGRID) >>> (AbstractAction.CHUNK_SIZE-t);
    }

    public void setUsage(int i){
      i *= 2;
      int j = i / AbstractAction.CHUNK_SIZE;
      i = i %  AbstractAction.CHUNK_SIZE;
      // Usage is only ever set here; clear resets it.
      this._ts_flags[j] |= (1L << i);
    }
    
    public boolean getUsage(int i){
      i *= 2;
      int j = i / AbstractAction.CHUNK_SIZE;
      i = i % AbstractAction.CHUNK_SIZE;
      return ((this._ts_flags[j] & (1L << i)) != 0) ? true : false;
    }
    
    public void setLast(int i, boolean value){
      i *= 2;
      i++;
      int j = i / AbstractAction.CHUNK_SIZE;
      i = i % AbstractAction.CHUNK_SIZE;
      // Stored inverted like AbstractAction's last bits, so bits copied across keep their meaning.
      if (value) this._ts_flags[j] &= ~(1L << i);
      else       this._ts_flags[j] |=  (1L << i);
    }
    
    public boolean getLast(int i){
      i *= 2;
      i++;
      int j = i / AbstractAction.CHUNK_SIZE;
      i = i % AbstractAction.CHUNK_SIZE;
      return ((this._ts_flags[j] & (1L << i)) == 0) ? true : false;
    }

    public void setIndependence(int i, int j, boolean value){
      if (i == j) return;
      else if (i < j) {
        int t  = i;
        i  = j;
        j  = t;
      }
      // Each pair is stored once, with i > j, at 2n + i(i-1)/2 + j; for n=3, (1,0) is bit 6, (2,0)
      // bit 7 and (2,1) bit 8.
      int t = 2*this._ts_size + (i*(i-1)/2) + j;
      i = t/AbstractAction.CHUNK_SIZE;
      j = t%AbstractAction.CHUNK_SIZE;
      if (value) this._ts_flags[i] |= (1L << j);
      else       this._ts_flags[i] &= ~(1L << j);

    }
    
    public boolean getIndependence(int i, int j){
      // A variable is never independent of itself.
      if (i == j) return false;
      else if (i < j) {
        int t  = i;
        i  = j;
        j  = t;
      }
      int t = 2*this._ts_size + (i*(i-1)/2) + j;
      i = t/AbstractAction.CHUNK_SIZE;
      j = t%AbstractAction.CHUNK_SIZE;
      return ((this._ts_flags[i] & (1L << j)) != 0) ? true : false;
    }
    
    public boolean get(int i, int j){
      return getIndependence(i, j);
    }

    public void set(int i, int j, boolean value){
      setIndependence(i, j, value);
    }
    
    
    //SUPPORT FUNCTIONS
    public void clear(){
      // The array keeps its length and the size stays, so the independence bits keep their place.
      for (int i=0; i<this._ts_flags.length; i++) this._ts_flags[i] = 0;
    }
    
    public void fill(){
      // Sets every bit, unused ones in the last long included: all variables then read as used and
      // not last, and all pairs as independent.
      for (int i=0; i<this._ts_flags.length; i++) this._ts_flags[i] = ~0L;
    }
    
    public boolean isEmpty(){
      // An empty array, as with size 0, counts as empty.
      for (int i=0; i<this._ts_flags.length; i++) if (this._ts_flags[i] != 0) return false;
      return true;
    }
    
    @Override
    public boolean equals(Object o){
      if (!(o instanceof IterationFlags)) return false;
      IterationFlags fl = (IterationFlags)o;
      // Sizes are compared first; under the shown constructors equal sizes give equal array
      // lengths, so the loop stays in bounds.
      if (this._ts_size != fl._ts_size) return false;
      else if (fl == this) return true;
      else for (int i=0; i<this._ts_flags.length; i++) if (this._ts_flags[i] != fl._ts_flags[i]) return false;
      return true;
    }
    
    @Override
    public int hashCode(){
      int res = 0;
      for (int i=0; i<this._ts_flags.length; i++){
        // Adds the high and low 32-bit halves of each long, so equal arrays hash alike.
        res += ((int)(this._ts_flags[i] >> 32)) + (((int)this._ts_flags[i]) & 0xFFFFFFFF); 
      }
      return res;
    }
    
    public IterationFlags(IterationFlags fl){
     this._ts_size = fl._ts_size;
     // A size of zero leaves the array empty, as in the other constructors.
     if (this._ts_size > 0) {
       this._ts_flags = new long[fl._ts_flags.length];
       System.arraycopy(fl._ts_flags, 0, this._ts_flags, 0, this._ts_flags.length);
     }
    }
  }
}
