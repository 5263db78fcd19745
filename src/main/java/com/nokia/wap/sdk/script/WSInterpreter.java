/*
 * Runs compiled script bytecode for one function call. interpret() first pushes a null sentinel
 * frame and an empty-string default result, then the caller's arguments and a frame for the named
 * function, or function 0. It then loops, reading the opcode at ic from the current frame. Every
 * frame shares one operand stack, execStack, and the Rule* objects convert operand types for
 * arithmetic, logic and comparisons. Calls save the caller's ic in its frame and push a new one,
 * and returns pop back and restore it; reaching the sentinel ends the loop. The loop also stops on
 * halt(), on a panic() from any thread, or on thread interruption, and the top of the operand
 * stack is returned.
 */
package com.nokia.wap.sdk.script;

import com.nokia.wap.sdk.browser.WMLScriptBrowser;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

class WSInterpreter implements WSInstructionSet, WSVMInterface
{
    private WSScript _script;
    private String _url;
    private WSVal[] _args;
    private String _fname;
    private URL _referringURL;
    private String _prefsCharSet;
    private String _headerCharSet;

    private WMLScriptBrowser _browser;

    /**
     * Holds WSFrame objects for active calls, with a null sentinel at the bottom pushed by
     * interpret(); popFrame() treats reaching it as the end of execution.
     */
    private Stack frameStack;
    /**
     * Frame of the function now executing; getInstruction, getVar and setVar all act on it.
     */
    private WSFrame fp;
    /**
     * Script frame of the current function, the source of constants and of the URL that getUrl()
     * and CallUrl() use.
     */
    private WSScriptFrame sp;
    /**
     * Single operand stack shared by all frames, including library calls, whose results are pushed
     * here; arguments and return values pass between frames through it.
     */
    private Stack execStack;

    /**
     * Offset of the current instruction within fp's code; each handler moves it past its own
     * operand bytes, and jumps set it directly.
     */
    private int ic = 0;
    private boolean done = false;
    /**
     * Static, so it is shared by every interpreter: interpret() records its value at start and
     * stops once it changes.
     */
    private static final AtomicInteger panicCount = new AtomicInteger();
    private WSVal result = (WSStringVal) WSVal.EMPTY_STRING.clone();
    private Exception exception = null;

    /**
     * Cache of loaded libraries keyed by library index, so each library class is reflected only
     * when it is not already cached.
     */
    private WSLibCache libraries = WSVM.getLibCache();



    /**
     * Only stores the call's inputs and creates empty stacks; nothing is loaded or run until
     * interpret().
     */
    WSInterpreter(WSScript script, String url, URL referringURL,
                  String fname, WSVal[] args, WMLScriptBrowser browser,
                  String prefsCharSet, String headerCharSet)
    {
        this._script = script;
        this._url = url;
        this._fname = fname;
        this._args = args;

        _browser = browser;

        _prefsCharSet = prefsCharSet;
        _headerCharSet = headerCharSet;
        _referringURL = referringURL;

        frameStack = new Stack();
        execStack  = new Stack();
    }

    /**
     * Makes a callee current: the caller's ic is saved in its frame, and the new WSFrame is built
     * over the shared operand stack where the caller left the arguments; nargs of -1 means the
     * count comes from the stack, not from the caller.
     */
    private void pushFrame(WSScriptFrame scriptFrame, int findex, int nargs)
        throws WSException
    {
        // Save current instruction counter before pushing new frame
        if (fp != null) fp.setOffset(ic);

        // Each function's code starts at offset 0; callers have already advanced ic past the call
        // instruction, so the offset saved above is the instruction after the call.
        ic = 0;

        sp = scriptFrame;

        fp = new WSFrame(sp, findex, execStack, nargs);

        frameStack.push(fp);
    }
    /**
     * Leaves the callee's return value on execStack and resumes the caller at its saved offset;
     * when only the null sentinel remains, done is set and the loop ends.
     */
    private void popFrame()
    {
        @SuppressWarnings("unused")
        WSFrame toss = (WSFrame) frameStack.pop();
        fp = (WSFrame) frameStack.peek();
        if (fp != null)
        {
            ic = fp.getOffset();
            sp = fp.getScriptFrame();
        }
        else
            done = true;
    }
    /**
     * Pre-increments ic, so after reading an operand ic sits on that operand's last byte; handlers
     * then need ic++ to reach the next opcode.
     */
    private int getArg()
    {
        return fp.getUByte(++ic);
    }
    /**
     * Reads a 16-bit big-endian operand and leaves ic on its second byte; for bytes 0x01 0x02 the
     * result is 256 + 2 = 258, and Java's left-to-right evaluation makes the high byte come first.
     */
    private int getArgW()
    {
        return (fp.getUByte(++ic) << 8) + fp.getUByte(++ic);
    }

    /**
     * opandel is the library index and oper the function index within it. The library is loaded
     * and cached on first use, and the function's return value is pushed onto execStack.
     */
    private void CallLib(int opandel,int oper) 
        throws WSLinkageException, WSLibraryException
    {
        WSLibrary lib = null;

        if (libraries.isCached(opandel)) 
            lib = libraries.get(opandel);
        else
            lib = libraries.load(opandel);

        WSVal val = null;
        try
        {
            val = lib.invokeFunction(oper, this);
            execStack.push(val);
        }
        catch (InvocationTargetException itExcep)
        {
            // Report the exception thrown by the library function itself
            WSLibraryException exe = new WSLibraryException(opandel);
            exe.setJavaException(itExcep.getTargetException());
            throw exe;
        }
        catch (Exception e)
        {
            WSLibraryException exe = new WSLibraryException(opandel);
            exe.setJavaException(e);
            throw exe;
        }
    }
    /**
     * opandel and oper1 are constant-pool indexes of the target script's URL and of the function
     * name; oper2 is the argument count already pushed on execStack.
     */
    private void CallUrl(int opandel, int oper1, int oper2) 
        throws WSByteCodeException, WSLinkageException, WSException
    {
        WSStringVal url  = (WSStringVal) sp.getConstant(opandel);
        WSStringVal fname = (WSStringVal) sp.getConstant(oper1);
        int nargs  = oper2;
        
        URL referringUrl;
        WSScript scriptRef = null;
        WSLoader loader;

        String scriptURLStr = sp.getUrl();
        String callingScriptUrl = url.toString();
        String functionName = fname.toString();

        // Chooses a file-based or URL-based loader; the URL loader resolves the target against the
        // current script's URL and uses the preferred charset.
        if (WSVM.loadFromFile())
            loader = new WSFileLoader(callingScriptUrl);
        else 
            loader = new WSUrlLoader(scriptURLStr,callingScriptUrl, _prefsCharSet);

        // Reuses a script the loader already holds instead of loading it again.
        if (loader.isLoaded())
            scriptRef = loader.getScript();
        else 
            scriptRef = loader.load();


        // Get access verification
        referringUrl = null;
        try 
        {
            referringUrl = new URL(scriptURLStr);
        } 
        catch (MalformedURLException e) { }

        // Verify that the current script may call the loaded script
        scriptRef.verifyAccess(callingScriptUrl, referringUrl);
        // The new script frame is named by the loader's string form, which becomes the URL that
        // the called code sees through sp.
        WSScriptFrame localSpp = new WSScriptFrame(scriptRef,loader.toString());

        pushFrame(localSpp,localSpp.getFunctionIndex(functionName),nargs);
    }

    /**
     * Destructive: it pops every frame, leaving frameStack empty, so it suits only a run that will
     * not continue; the null sentinel prints as the end marker.
     */
    String dumpFrameStack()
    { 
        String buff = "\nScript stack trace:\n\n+\n";
        WSFrame frame = null;

        while(!frameStack.isEmpty())
        {
            frame = (WSFrame)frameStack.pop();
            if (frame != null)
                buff += frame.toString() + "\n+\n";
            else
                buff += "<end of script stack>\n+\n";
        }
        return buff;
    }
    public WMLScriptBrowser getBrowser()
    {
        return _browser;
    } 
    Exception getException()
    {
        return this.exception;
    }
    WSVal getResult()
    {
        return this.result;
    }
    public String getUrl()
    {
        return sp.getUrl();
    }
    /**
     * Only sets the flag, which the loop checks before fetching each instruction, so the current
     * instruction finishes first. interpret() clears the flag at start, so calling this before
     * interpret() has no effect.
     */
    public void halt()
    {
        done = true;
    }
    /**
     * The return value is whatever is on top of execStack when the loop ends: the entry function's
     * return value, or else the empty string pushed below the arguments.
     */
    WSVal interpret()
        throws WSByteCodeException, WSLinkageException, WSLibraryException, WSException
    {
        ic = 0;
        // Snapshot of the global panic counter; a later panic() from any thread makes the count
        // differ, which stops this loop.
        int panicSeen = panicCount.get();
        done = false;

        // Receives the operand that an implicit-parameter opcode carries in its own bits, filled
        // in by WSOpcode.parse().
        WSImplicitParam arg = new WSImplicitParam();

        // Conversion helpers created once per run and reused by each instruction; each convert()
        // call replaces the operands of the previous one.
        Rule1Operation  rule1 = new Rule1Operation();
        Rule2UOperation rule2U = new Rule2UOperation();
        Rule5Operation  rule5 = new Rule5Operation();
        Rule2BOperation rule2B = new Rule2BOperation();
        Rule6Operation  rule6 = new Rule6Operation();
        Rule7Operation  rule7 = new Rule7Operation();

        // Push sentinel; popping back down to it stops the interpreter.
        frameStack.push(null);

        // Push an empty string on exec stack.  This will be the
        // return value of the main() function if it doesn't return a
        // value.
        execStack.push(WSVal.EMPTY_STRING);

        // push function arguments "on the stack"
        int nargs = 0;
        // Arguments are pushed in array order, so the first argument lies deepest; a null array
        // means a call with no arguments.
        if (_args != null)
        {
            nargs = _args.length;

            // push the arguments for this frame
            for (int i=0; i<nargs; i++)
                execStack.push(_args[i]);
        }
        
        // now create the initial frame
        WSScriptFrame _sp = new WSScriptFrame(_script, _url);

        // push a frame onto the stack for the function.
        int findex = 0;
        // With no function name given, function index 0 is entered.
        if (_fname != null && _fname.length() != 0)
            findex = _sp.getFunctionIndex(_fname);
        pushFrame(_sp, findex, nargs);
        
        while (!done)
        {
            // Stops on a panic raised since this run began; the value then on top of execStack is
            // returned.
            if (panicCount.get() != panicSeen)
                break;
            
            if (Thread.currentThread().isInterrupted()) {
            	break;
            }
            int b = fp.getInstruction(ic);
            WSVal val1 = null, val2 = null;
            
            // Opcodes with an implicit parameter are decoded first
            if ((b & 0xFFFFFFC0) != 0)
                b = WSOpcode.parse((byte) b, arg);

            switch (b)
            {
            // jump forward, implicit offset
            case -128:
                ic += arg.value + 1;
                continue;

            // jump backward, implicit offset
            case -96:
                ic -= arg.value;
                continue;

            // conditional jump forward, implicit offset
            case -64:
                rule1.convert((WSVal) execStack.pop());
                if (rule1.getResult().equals(WSVal.TRUE))
                    ic++;
                else
                    ic += arg.value + 1;
                continue;

            // load variable, implicit index
            case -32:
                execStack.push(fp.getVar(arg.value));
                ic++;
                continue;

            // jump forward
            case 1:
                { int offset = getArg(); ic += offset + 1; }
                continue;

            case 2:
                { int offset = getArgW(); ic += offset + 1; }
                continue;        
                
            // jump backward
            case 3:
                { int offset = getArg(); ic -= offset + 1; }
                continue;

            // ic is on the second operand byte (start + 2), so subtracting offset + 2 keeps the
            // count from the opcode's address.
            case 4:
                { int offset = getArgW(); ic -= offset + 2; }
                continue;

            // conditional jump forward
            case 5:
            {
                int offset = getArg();
                rule1.convert((WSVal) execStack.pop());
                if (rule1.getResult().equals(WSVal.TRUE))
                    ic++;
                else
                    ic += offset + 1;
                continue;
            }

            case 6:
            {
                int offset = getArgW();
                rule1.convert((WSVal) execStack.pop());
                if (rule1.getResult().equals(WSVal.TRUE))
                    ic++;
                else
                    ic += offset + 1;
                continue;
            }

            // conditional jump backward
            case 7:
            {
                int offset = getArg();
                rule1.convert((WSVal) execStack.pop());
                if (rule1.getResult().equals(WSVal.TRUE))
                    ic++;
                else
                    ic -= offset + 1;
                continue;
            }

            case 8:
            {
                int offset = getArgW();
                rule1.convert((WSVal) execStack.pop());
                if (rule1.getResult().equals(WSVal.TRUE))
                    ic++;
                else
                    ic -= offset + 2;
                continue;
            }

            // local function call
            case 9:
            {
                int findexArg = getArg();
                ic++;   
                pushFrame(fp.getScriptFrame(), findexArg, 
                          -1); // -1 means use # args on stack
                continue;
            }

            // Library call
            case 10:
            {
            	int opCode = getArg();
            	int opAnde = getArg();
                ic++;   
                CallLib(opAnde,opCode);
                continue;
            }
            // Same as the byte form, but the library index is 16 bits wide.
            case 11:
            {
                int opCode = getArg();
                int opAnde = getArgW();
                ic++;   
                CallLib(opAnde,opCode);
                continue;
            }

            // call a function in another script
            case 12:
            {
            	int opCode = getArg();
            	int opAnde = getArg();
            	int nArgs  = getArg();
            	ic++;   
                CallUrl(opCode,opAnde, nArgs);
                continue;
            }
            // Wide form: both constant indexes are 16 bits, while the argument count stays one
            // byte.
            case 13:
            {
                int opCode = getArgW();
                int opAnde = getArgW();
                int nArgs = getArg();
                ic++;   
                CallUrl(opCode,opAnde,nArgs);
                continue;
            }

            // load variable
            case 14:
                execStack.push(fp.getVar(getArg()));
                ic++;
                continue;

            // store variable
            case 15:
                fp.setVar(getArg(), (WSVal) execStack.pop());
                ic++;
                continue;

            // increment variable
            case 16:
            {
            	int index = getArg();
            	rule5.convert(fp.getVar(index));
                val1 = rule5.Incr();
                fp.setVar(index, val1);
                ic++;
                continue;
            }

            // decrement variable
            case 17:
            {
            	int index = getArg();
            	rule5.convert(fp.getVar(index));
                val1 = rule5.Decr();
                fp.setVar(index, val1);
                ic++;
                continue;
            }
                
            // load constant
            case 18:
                execStack.push(sp.getConstant(getArg()));
                ic++;
                continue;

            case 19:
                execStack.push(sp.getConstant(getArgW()));
                ic++;
                continue;

            // Integer and string literals are pushed as clones of the shared constants, while
            // INVALID, TRUE and FALSE are pushed as the shared instances.
            case 20:
                execStack.push((WSIntVal) WSVal.ZERO.clone());
                ic++;
                continue;

            case 21:
                execStack.push((WSIntVal) WSVal.ONE.clone());
                ic++;
                continue;

            case 22:
                execStack.push((WSIntVal) WSVal.MINUS_ONE.clone());
                ic++;
                continue;

            case 23:
                execStack.push((WSStringVal) WSVal.EMPTY_STRING.clone());
                ic++;
                continue;

            case 24:
                execStack.push(WSVal.INVALID);
                ic++;
                continue;

            case 25:
                execStack.push(WSVal.TRUE);
                ic++;
                continue;

            case 26:
                execStack.push(WSVal.FALSE);
                ic++;
                continue;

            // increment top of stack
            case 27:
                rule5.convert((WSVal) execStack.pop());
                val1 = rule5.Incr();
                execStack.push(val1);
                val1=null;
                ic++;
                continue;

            // decrement top of stack
            case 28:
                rule5.convert((WSVal) execStack.pop());
                val1 = rule5.Decr();
                execStack.push(val1);
                val1=null;
                ic++;
                continue;

            // add and assign to variable
            case 29:
            {
                int index = getArg();
                val1 = (WSVal) execStack.pop();
                rule7.convert(fp.getVar(index),val1);
      	        val2 = rule7.Add();
                fp.setVar(index, val2);
                ic++;
                continue;
            }

            // subtract and assign to variable
            case 30:
            {
                int index = getArg();
                val1 = (WSVal) execStack.pop();
                rule6.convert(fp.getVar(index),val1);
      	        val2 = rule6.Sub();
                fp.setVar(index, val2);
                ic++;
                continue;
            }

            case 31:
                rule5.convert((WSVal)execStack.pop());
                val1 = rule5.UMinus();
                execStack.push(val1);
                val1=null;
                ic++;
                continue;

            // The right operand is on top, so it is popped first into val2; for 7 - 2 the stack
            // holds 7 then 2, and the result is 5.
            case 32:
                val2 = (WSVal) execStack.pop();
                rule7.convert((WSVal) execStack.pop(),val2);
                val1 = rule7.Add();
                execStack.push(val1);
                val1=null;
                ic++;
                continue;
                
            case 33:
                val2 = (WSVal) execStack.pop();
                rule6.convert((WSVal) execStack.pop(),val2);
                val1 = rule6.Sub();
                execStack.push(val1);
                val1=null;
                ic++;
                continue;
                   
            case 34:
                val2 = (WSVal) execStack.pop();
                rule6.convert((WSVal) execStack.pop(),val2);
                val1 = rule6.Mul();
                execStack.push(val1);
                val1=null;
                ic++;
                continue;

            case 35:
                val2 = (WSVal) execStack.pop();
                rule6.convert((WSVal) execStack.pop(),val2);
                val1 = rule6.Div();

                execStack.push(val1);
                val1=null;
                ic++;
                continue;
                
            // Integer-only operations use rule2B; they share the same pop order, with the left
            // operand deeper.
            case 36:
                val2 = (WSVal) execStack.pop();
                rule2B.convert((WSVal) execStack.pop(),val2);
                val1 = rule2B.IDiv();
                execStack.push(val1);
                val1=null;
                ic++;
                continue;

                            
            case 37:
                val2 = (WSVal) execStack.pop();
                rule2B.convert((WSVal) execStack.pop(),val2);
                val1 = rule2B.Rem();
                execStack.push(val1);
                val1=null;
                ic++;
                continue;

            case 38:
                val2 = (WSVal) execStack.pop();
                rule2B.convert((WSVal) execStack.pop(),val2);
                val1 = rule2B.BAnd();
                execStack.push(val1);
                val1=null;
                ic++;
                continue;

            case 39:
                val2 = (WSVal) execStack.pop();
                rule2B.convert((WSVal) execStack.pop(),val2);
                val1 = rule2B.BOr();
                execStack.push(val1);
                val1=null;
                ic++;
                continue;

            case 40:
                val2 = (WSVal) execStack.pop();
                rule2B.convert((WSVal) execStack.pop(),val2);
                val1 = rule2B.BXOr();
                execStack.push(val1);
                val1=null;
                ic++;
                continue;

            case 41:
                rule2U.convert((WSVal) execStack.pop());
                val1 = rule2U.BNot();
                execStack.push(val1);
                val1=null;
                ic++;
                continue;

            case 42:
                val2 = (WSVal) execStack.pop();
                rule2B.convert((WSVal) execStack.pop(),val2);
                val1 = rule2B.BLShift();
                execStack.push(val1);
                val1=null;
                ic++;
                continue;

            case 43:
                val2 = (WSVal) execStack.pop();
                rule2B.convert((WSVal) execStack.pop(),val2);
                val1 = rule2B.BRSShift();
                execStack.push(val1);
                val1=null;
                ic++;
                continue;

            case 44:
                val2 = (WSVal) execStack.pop();
                rule2B.convert((WSVal) execStack.pop(),val2);
                val1 = rule2B.BRSZShift();
                execStack.push(val1);
                val1=null;
                ic++;
                continue;
                
            case 45:
                val2 = (WSVal) execStack.pop();
                rule7.convert((WSVal) execStack.pop(),val2);
                val1 = rule7.Eq();
                execStack.push(val1);
                val1=null;
                ic++;
                continue;
                    
            case 46:
                val2 = (WSVal) execStack.pop();
                rule7.convert((WSVal) execStack.pop(),val2);
                val1 = rule7.LE();
                execStack.push(val1);
                val1=null;
                ic++;
                continue;
                

            case 47:
                val2 = (WSVal) execStack.pop();
                rule7.convert((WSVal) execStack.pop(),val2);
                val1 = rule7.LT();
                execStack.push(val1);
                val1=null;
                ic++;
                continue;
                
            case 48:
                val2 = (WSVal) execStack.pop();
                rule7.convert((WSVal) execStack.pop(),val2);
                val1 = rule7.GE();
                execStack.push(val1);
                val1=null;
                ic++;
                continue;
                
            case 49:
                val2 = (WSVal) execStack.pop();
                rule7.convert((WSVal) execStack.pop(),val2);
                val1 = rule7.GT();
                execStack.push(val1);
                val1=null;
                ic++;
                continue;
                
            case 50:
                val2 = (WSVal) execStack.pop();
                rule7.convert((WSVal) execStack.pop(),val2);
                val1 = rule7.NE();
                execStack.push(val1);
                val1=null;
                ic++;
                continue;
              
            case 51:
                rule1.convert((WSVal) execStack.pop());
                val1 = rule1.Not();
                execStack.push(val1);
                val1=null;
                ic++;
                continue;
                
            // Left side of a short-circuit AND: a TRUE operand leaves only TRUE on the stack;
            // FALSE or invalid leaves the converted value with an extra FALSE above it.
            case 52:
            	rule1.convert((WSVal) execStack.pop());
                val1 = rule1.getResult();
                execStack.push(val1);
                if (!val1.equals(WSVal.TRUE))
                	execStack.push(WSVal.FALSE);
                val1=null;
                ic++;
                continue;
                
            // Left side of a short-circuit OR: FALSE leaves only TRUE on the stack; TRUE or
            // invalid leaves the converted value with an extra FALSE above it.
            case 53:
            	rule1.convert((WSVal) execStack.pop());
                val1 = rule1.getResult();
                if (val1.equals(WSVal.FALSE))
                    execStack.push(WSVal.TRUE);
                else
                {
                    execStack.push(val1);
                    execStack.push(WSVal.FALSE);
                }
                val1=null;
                ic++;
                continue;
                
            // Replaces the top of the stack with its boolean conversion.
            case 54:
                rule1.convert((WSVal) execStack.pop());
                val1 = rule1.getResult();
                execStack.push(val1);
                val1=null;
                ic++;
                continue;
                
            // pop
            case 55:
                val1 = (WSVal) execStack.pop();
                ic++;
                continue;
                
            // typeof
            case 56:
                // Pushes the integer type code that the value reports; an invalid value gives 4.
                val1 = (WSVal) execStack.pop();
                val2 = new WSIntVal(val1.typeOf());
                execStack.push(val2);
                val1=null;
                val2=null;
                ic++;
                continue;

            // isvalid
            case 57:
                val1 = (WSVal) execStack.pop();
                if (val1.isInvalid()) 
                   execStack.push(WSVal.FALSE);
                else
                   execStack.push(WSVal.TRUE);
                val1=null;
                val2=null;
                ic++;
                continue;

            // return
            case 58:
                popFrame();
                continue;
                
            // return an empty string
            case 59:
            	execStack.push((WSStringVal) WSVal.EMPTY_STRING.clone());
                popFrame();
                continue;

            // no operation
            case 60:
                ic++;
                continue;

            // store variable, implicit index
            case 64:
                fp.setVar(arg.value, (WSVal) execStack.pop());
                ic++;
                continue;

            // load constant, implicit index
            case 80:
                execStack.push(sp.getConstant(arg.value));
                ic++;
                continue;

            // local function call, implicit index
            case 96:
                ic++;   
                pushFrame(fp.getScriptFrame(), arg.value, 
                          -1); // -1 means use # args on stack
                continue;

            // library call, implicit function index
            case 104:
            {
                int opCode = arg.value;
                int opAnde = getArg();
                ic++;
                CallLib(opAnde,opCode);
                continue;
            }

            // increment variable, implicit index
            case 112:
                rule5.convert(fp.getVar(arg.value));
                val1 = rule5.Incr();
                fp.setVar(arg.value, val1);
                ic++;
                continue;

            // Any code not handled above aborts the run with a bytecode error.
            default:
                throw new WSByteCodeException(5);
            }
        }

        return (WSVal) execStack.pop();
    }
    /**
     * Stops every interpreter whose run began before this call, at its next loop check, because
     * the count no longer matches its snapshot.
     */
    static void panic()
    {
        panicCount.incrementAndGet();
    }
    /**
     * Pops an operand for callers outside the loop, such as a library function given this
     * interpreter; an empty stack returns the shared EMPTY_STRING instead of throwing.
     */
    public WSVal popStack()
    {
       if (!execStack.empty())
           return (WSVal) execStack.pop();
       else
           return WSVal.EMPTY_STRING; // we return an empty string if there is nothing to pop from
    }
}
