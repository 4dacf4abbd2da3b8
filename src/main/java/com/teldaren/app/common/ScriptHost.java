/*
 * Runs a form's JavaScript in a Rhino interpreter and lets the app call into it. attachForm must
 * come first: it creates the scope, publishes the Form, View and WebServices globals, runs the
 * script, and binds form and field events to functions named by convention. invokeFunction later
 * calls those handlers. A handler that reaches Java code may capture a continuation, suspend by
 * throwing it, and be resumed with a value through resumeContinuation. convertToJava and
 * toStringValue turn script values into plain Java values and JSON. Each Rhino entry uses
 * interpreted mode and ScriptValueWrapFactory, and exits in a finally block.
 */
package com.teldaren.app.common;

import android.content.Context;
import android.util.Log;

import com.teldaren.android.R;
import com.teldaren.forms.model.ContentEvent;
import com.teldaren.forms.model.Form;
import com.teldaren.forms.model.FormHost;
import com.teldaren.forms.model.NamedIndex;
import com.teldaren.forms.model.Region2;
import com.teldaren.forms.model.RegionList;
import com.teldaren.forms.model.ScriptConstants;
import com.teldaren.forms.model.ScriptFlag;
import com.teldaren.forms.model.ScriptForm;
import com.teldaren.forms.model.ScriptPageRegion;
import com.teldaren.forms.model.ScriptUi;
import com.teldaren.forms.model.ValidationLogger;

import java.io.StringWriter;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.ContinuationPending;
import org.mozilla.javascript.Interpreter;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeContinuation;
import org.mozilla.javascript.NativeJavaArray;
import org.mozilla.javascript.NativeJavaClass;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
* Hosts form scripts using Rhino.
*
*/
public final class ScriptHost implements com.teldaren.forms.model.ScriptHost {
    /**
     * Global scope of the running script; it stays null when the form has no script or a
     * non-JavaScript one, which makes setGlobal and invokeFunction do nothing.
     */
    private Scriptable scope;
    private Context androidContext;
    /**
     * attachForm sets this before anything else, so setGlobal and invokeFunction throw only when
     * attachForm was never called; once this is true, form is also set.
     */
    private boolean initialized;
    private int version;
    /**
     * Flags object returned by getFlags, built from ScriptConstants.DEFAULT_FLAGS.
     */
    private ScriptFlag timer;
    private Form form;
    private FormHost listener;

    public ScriptHost(Context context) {
        androidContext = context;
        version = ScriptConstants.DEFAULT_FLAGS;
        timer =new ScriptFlag(version);
    }

    /**
     * True only when the script defined name as something callable; used to decide which event
     * hooks to bind, and it needs a non-null scope.
     */
    private boolean hasFunction(String name) {
        return (scope.get(name, scope) instanceof Callable);
    }

    /**
     * Converts {@link Scriptable} objects to Java objects that are easy to interrogate or manipulate.
     *
     * Script values arrive as Rhino objects: arrays are usually NativeJavaArray (wrapping Java contents)
     * or NativeArray (a JavaScript array), and other script objects are Scriptable. These are converted
     * recursively to plain Java values.
     *
     * Values are converted to String, Number, Boolean, List or Map. A Double holding a finite integral
     * value is converted to an Integer, or to a Long outside the int range.
     *
     * @param data a script value
     */
    private Object convertToJava(Object data) {
        // rhino objects need to be converted to a type more Java-friendly
        while (data != null && data != Undefined.instance && !(data instanceof String) && !(data instanceof Number) && !(data instanceof Boolean)) {

            // native java arrays expose the plain java object
            if (data instanceof Scriptable) {
                // The loop repeats until data is null, Undefined, a String, a Number or a Boolean,
                // or until a branch returns a List or Map; each unwrapping or wrapping step
                // continues the loop with the new value.
                if (data instanceof NativeJavaArray) {
                    // unwrap yields the Java array, which the next pass turns into a List through
                    // the array branch below.
                    data = ((NativeJavaArray)data).unwrap();
                    continue;
                }

                // native array should be moved into a java list
                if (data instanceof NativeArray) {
                    NativeArray jsArray = (NativeArray)data;
                    List arrayList = new ArrayList();
                    for (int i = 0; i < jsArray.getLength(); i++) {
                        // Elements are converted recursively, so nested script arrays become
                        // nested Lists.
                        arrayList.add(convertToJava(jsArray.get(i, null)));
                    }
                    return arrayList;
                }

                // any other Scriptable should be turned into a map
                Scriptable jsWrapper = (Scriptable)data;
                Map map = new HashMap();
                // Only String property ids are kept, and other ids such as integer indices are
                // logged and skipped, so a script object {a: "x"} becomes the map {a=x}.
                Object[] propertyIds = jsWrapper.getIds();
                for (Object id : propertyIds) {
                    if (id instanceof String) {
                        String key = (String)id;
                        Object val = convertToJava(jsWrapper.get(key, null));
                        map.put(key, val);
                    } else {
                        // skip non-string property names
                        Log.w("RhinoScriptHost", "Skipping non-String Scriptable property");
                    }
                }
                return map;
            }

            // another object type to wrap
            if (data instanceof Class) {
                // A Class is wrapped as a NativeJavaClass, which is Scriptable, so the next pass
                // converts it to a Map of its properties.
                data = new NativeJavaClass(scope, (Class)data);
                continue;
            }

            // any other Java object is wrapped and converted as a script object
            Class clazz = data.getClass();
            if (clazz.isArray()) {
                // turn the java array into a java list
                int length = Array.getLength(data);
                List arrayList = new ArrayList();
                for (int i = 0; i < length; i++) {
                    // Java array elements are added as they are, without a recursive convertToJava
                    // pass.
                    arrayList.add(Array.get(data, i));
                }
                return arrayList;
            }

            // wrap the java native object
            data = new NativeJavaObject(scope, data, null);
        }

        // we converted everything we could convert to a base JS object - we may still need to convert
        // a Double to an integer before leaving here
        if (data instanceof Double) {
            Double dbl = (Double)data;
            // 3.0 gives Integer 3 and 5e9 gives Long 5000000000, while 3.5 stays Double, and so
            // does NaN, because NaN never equals its own floor.
            if (dbl == Math.floor(dbl) && !Double.isInfinite(dbl)) {
                if (dbl >= Integer.MIN_VALUE && dbl <= Integer.MAX_VALUE) {
                    data = dbl.intValue();
                } else {
                    data = dbl.longValue();
                }
            }
        }

        return data;
    }

    @Override
    public ScriptFlag getFlags() {
        return timer;
    }

    @Override
    public Object wrapRegion(Region2 region) {
        // turn this region into a script page region
        return new ScriptPageRegion(this, region);
    }

    @Override
    public Object wrapValidationResults(RegionList regions) {
        return new ValidationLogger(regions);
    }

    @Override
    public Object wrapValue(Object value) {
        try {
            // Context.enter reuses a context already entered on this thread, so when this is
            // called from setGlobal, the ScriptValueWrapFactory set there decides how value is
            // wrapped.
            org.mozilla.javascript.Context.enter();
            return org.mozilla.javascript.Context.javaToJS(value, scope);
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    public void attachForm(Form f) {
        // Set before any early return so that setGlobal, used below, and later invokeFunction
        // calls do not throw even when the form has no script.
        initialized = true;
        form = f;
        // do nothing without a script
        String source = f.getScript();
        // With no script, scope stays null and no event hooks are bound.
        if (source == null || source.length() == 0) {
            return;
        }

        // we must load javascript
        if (!"JavaScript".equalsIgnoreCase(f.getScriptLanguage())) {
            // we don't support any other scripting language
            NamedIndex s = new NamedIndex(androidContext.getString(R.string.libf2butilities_script_hostOnlySupportsJavascript), -1);
            // The error is reported with line -1 because no script line applies; scope stays null.
            f.dispatchScriptErrorEvent(new ContentEvent(f, s));
            return;
        }

        try {
            org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
            // Level -1 selects Rhino's interpreter, which continuation capture and resume require.
            cx.setOptimizationLevel(-1);
            cx.setWrapFactory(new ScriptValueWrapFactory());
            // scope is assigned before the globals are set because setGlobal returns early while
            // it is null.
            scope = cx.initStandardObjects();

            // define the globals
            setGlobal("Form", new ScriptForm(this, f));
            setGlobal("View", new ScriptUi(this));
            setGlobal("WebServices", new ScriptWebServiceBridge(this));

            Scriptable scope = this.scope;
            // run the script
            Script script = cx.compileString(f.getScript(), "eForm.Script", 1, null);
            if (script != null) {
                script.exec(cx, scope);
            }
        } catch (RhinoException e) {
            // A compile or runtime error is reported to the form instead of propagating; hook
            // binding below still runs against whatever the scope holds.
            NamedIndex s = new NamedIndex(e.details(), e.lineNumber());
            f.dispatchScriptErrorEvent(new ContentEvent(f, s));
        } finally {
            org.mozilla.javascript.Context.exit();
        }

        // look for some common event handlers
        if (hasFunction("Form_DataChanged")) {
            form.setEventDataChanged("Form_DataChanged");
        }

        if (hasFunction("Form_Sending")) {
            form.setEventSending("Form_Sending");
        }

        if (hasFunction("Form_Started")) {
            form.setEventStarted("Form_Started");
        }

        if (hasFunction("Form_Validating")) {
            form.setEventValidating("Form_Validating");
        }


        List<Region2> l = form.getAllFields();
        for (Region2 region : l) {
            // '@' cannot appear in a JavaScript identifier, so it is replaced: a field displayed
            // as "name@2" binds name_2_DoneInking and name_2_ValueChanged when those functions
            // exist.
            String id = region.getDisplayId().replace('@', '_');
            String doneInkingEvent = id + "_DoneInking";
            String valueChangedEvent = id + "_ValueChanged";

            if (hasFunction(doneInkingEvent)) {
                region.setEventDoneInking(doneInkingEvent);
            }

            if (hasFunction(valueChangedEvent)) {
                region.setEventValueChanged(valueChangedEvent);
            }
        }
    }

    @Override
    public void setView(FormHost v) {
        listener = v;
    }

    @Override
    public void resumeContinuation(Object state, Object value) {
        // state must be the ContinuationPending made by captureContinuation and thrown by suspend;
        // value becomes the result of the call the script was suspended in.
        ContinuationPending pending = (ContinuationPending) state;
        try {
            org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
            cx.setOptimizationLevel(-1);
            cx.setWrapFactory(new ScriptValueWrapFactory());
            NativeContinuation continuation = (NativeContinuation) pending.getContinuation();
            // Resumes the script at its suspension point; if it suspends again, the new
            // ContinuationPending is caught and ignored here, so resuming it is left to whoever
            // holds that object.
            cx.resumeContinuation(continuation, scope, value);
        } catch (RhinoException e) {
            NamedIndex s = new NamedIndex(e.details(), e.lineNumber());
            form.dispatchScriptErrorEvent(new ContentEvent(form, s));
        } catch (ContinuationPending nextPending) {
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    public void setGlobal(String name, Object value) {
        // Throws before attachForm; with no loaded script, the call is silently ignored.
        if (!initialized) {
            throw new RuntimeException("The script host is not initialized.");
        }

        if (scope == null) {
            return;
        }

        try {
            org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
            cx.setOptimizationLevel(-1);
            cx.setWrapFactory(new ScriptValueWrapFactory());
            // wrapValue enters the same context again and balances that with its own exit.
            Object wrappedValue = wrapValue(value);
            ScriptableObject.putProperty(scope, name, wrappedValue);
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    @Override
    public boolean invokeFunction(String name, Object[] args) {
        // Returns false for a null or empty name, when no script is loaded, or when the name is
        // not callable; otherwise it returns true, even if the script threw or suspended.
        if (name != null) {
            if (name.length() == 0) {
                return false;
            }

            if (!initialized) {
                throw new RuntimeException("The script host is not initialized.");
            }

            if (scope == null) {
                // no actual script loaded
                return false;
            }

            Object f = scope.get(name, scope);
            if (!(f instanceof Callable)) {
                // the function is not defined
                NamedIndex namedIndex = new NamedIndex(String.format(androidContext.getString(R.string.libf2butilities_script_functionNotDefined), name), -1);
                // A missing handler is reported to the form as a script error with line -1 before
                // false is returned.
                form.dispatchScriptErrorEvent(new ContentEvent(form, namedIndex));
                return false;
            }

            try {
                org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
                cx.setOptimizationLevel(-1);
                cx.setWrapFactory(new ScriptValueWrapFactory());

                // wrap the arguments
                Object[] wrappedArgs;
                if (args != null) {
                    wrappedArgs = new Object[args.length];
                    for (int i = 0; i < args.length; i++) {
                        // Arguments go through javaToJS with ScriptValueWrapFactory, so strings,
                        // numbers and booleans reach the script unwrapped; a null args array means
                        // no arguments.
                        wrappedArgs[i] = org.mozilla.javascript.Context.javaToJS(args[i], scope);
                    }
                } else {
                    wrappedArgs = new Object[0];
                }

                // invoke the function
                Callable fn = (Callable)f;
                // When a script is already running on this thread, as when a script calls Java
                // code that invokes a handler, the function is called directly; only a top-level
                // call goes through callFunctionWithContinuations, which lets the script be
                // suspended.
                if (ScriptRuntime.hasTopCall(cx)) {
                    fn.call(cx, scope, null, wrappedArgs);
                } else  {
                    // When the script suspends, a ContinuationPending leaves this call and is
                    // caught below, so invokeFunction returns true with the handler paused.
                    cx.callFunctionWithContinuations(fn, scope, wrappedArgs);
                }
            } catch (RhinoException e) {
                NamedIndex s = new NamedIndex(e.details(), e.lineNumber());
                // Script errors are reported to the form and not rethrown.
                form.dispatchScriptErrorEvent(new ContentEvent(form, s));
            } catch (ContinuationPending pending) {
            } finally {
                org.mozilla.javascript.Context.exit();
            }

            return true;
        }
        return false;
    }

    @Override
    public FormHost getView() {
        return listener;
    }

    @Override
    public String toStringValue(Object data) {
        // Gson serializes the converted value by its runtime class; integral doubles were turned
        // into Integer first, so a script Double 2.0 is written as 2 rather than 2.0, and null
        // becomes the JSON literal null.
        data = convertToJava(data);
        com.google.gson.Gson serializer = new com.google.gson.Gson();

        if (data == null) {
            com.google.gson.JsonNull jsonData = com.google.gson.JsonNull.INSTANCE;
            StringWriter writer = new StringWriter();
            serializer.toJson(jsonData, writer);
            return writer.toString();
        }

        Class clazz = data.getClass();
        StringWriter writer = new StringWriter();
        serializer.toJson(data, clazz, writer);
        return writer.toString();
    }

    @Override
    public Object captureContinuation() {
        // Works only while a script is executing on this thread, as when script code calls into
        // Java; the returned object is what suspend and resumeContinuation expect.
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.getCurrentContext();
        if (cx == null) {
            throw new RuntimeException("There is no currently executing script.");
        }

        return cx.captureContinuation();
    }

    @Override
    public void suspend(Object continuation) {
        // Throwing the pending object unwinds out of the script to the catch in invokeFunction or
        // resumeContinuation; the object keeps the state that resumeContinuation later needs.
        throw (ContinuationPending) continuation;
    }
}
