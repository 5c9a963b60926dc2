package camera.testlet;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.camera.MultiCameraManager;
import app.camera.service.TestMenuItem;
import app.listener.TestletListener;
import app.util.AtCommandParameterParser;
import app.util.IntentDecoder;
import app.util.ParameterAppender;
import app.util.SizeDifferPredicate;
import camera.testlet3.TestletFactory2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the decoded test once per camera, all at the same time. Each child is the testlet that
 * TestletFactory2 builds for the same code on that camera's controller from MultiCameraManager,
 * with single_from_multi set so that it is not split again. The cameras come from cameraList or,
 * when it is null, from the first parameter of the AT command in arg4: "AT_CAL(RW1_RS1,18_30)"
 * gives the children "AT_CAL(RW1,18)" and "AT_CAL(RS1,30)". detail joins the children's results
 * in that order.
 */
public class MultiTestGeneratorTestlet extends ConcurrentMultiTestlet {
    /**
     * True opens the children's cameras through MultiCameraManager before the children are built.
     */
    public boolean openCameras = false;
    /**
     * Names of the AT command's parameters, in the order of their fields in arg4.
     */
    public List paramNames = null;
    public AtCommandParameterParser parser = null;
    /**
     * Camera types that get one child each.
     */
    public List cameraList;
    /**
     * True gives every child this testlet's arg4; false gives each child its camera type.
     */
    public final boolean sameArgument;

    /**
     * With sameArgument the children run on every camera MultiCameraManager holds open. Otherwise
     * they run on the cameras listed in arg4, e.g. "\"RW1,RT1\"".
     */
    public MultiTestGeneratorTestlet(CameraController cameraController, ViewGroup viewGroup, TestletListener listener, Intent intent, boolean sameArgument) {
        super(cameraController, viewGroup, listener, intent);
        tag = "GARLEVEL/MultiTestGeneratorTestlet";
        this.sameArgument = sameArgument;
        if (sameArgument) {
            MultiCameraManager manager = MultiCameraManager.instance;
            cameraList = manager != null ? new ArrayList((CopyOnWriteArrayList) manager.holder) : new ArrayList();
        } else {
            cameraList = Arrays.asList(AtCommandParameterParser.stripQuotes(statusIntent.getStringExtra("arg4")).split(","));
        }
    }

    /**
     * Fills parser.parameters with the values of each parameter: arg4 must hold the command and
     * one field per name, whose values are joined by the parser's joiner. Without clampToLast,
     * every parameter must have as many values as the first.
     */
    public boolean parseParameters() {
        String[] fields = AtCommandParameterParser.normalize(statusIntent.getStringExtra("arg4")).split(parser.separator);
        if (fields.length != parser.paramIndex + 1) {
            Log.e(tag, "parseParameters: " + Arrays.toString(fields) + " for " + paramNames);
            return false;
        }
        parser.parameters.clear();
        for (int i = 0; i < paramNames.size(); i++) {
            parser.parameters.put(paramNames.get(i), Arrays.asList(fields[i + 1].split(parser.joiner)));
        }
        List keys = (List) parser.parameters.get(paramNames.get(0));
        if (!parser.clampToLast && parser.parameters.values().stream().anyMatch(new SizeDifferPredicate(keys))) {
            Log.e(tag, "parseParameters: value counts differ " + parser.parameters);
            return false;
        }
        return true;
    }

    /**
     * The command for the child of key, a value of the first parameter: each parameter gives its
     * value at the position of key, e.g. "AT_CAL(RS1,30)".
     */
    public String buildArgument(String key) {
        List keys = (List) parser.parameters.get(paramNames.get(0));
        StringBuilder builder = new StringBuilder(parser.header).append("(");
        parser.parameters.forEach(new ParameterAppender(parser, builder, keys, key));
        return builder.append(")").toString();
    }

    /**
     * One camera that is not open, or a code that TestletFactory2 builds nothing for, fails
     * preparation; children added before it stay added.
     */
    @Override
    public boolean prepareTest() {
        Log.d(tag, "prepareTest");
        MultiCameraManager manager = MultiCameraManager.instance;
        if (manager == null) {
            Log.e(tag, "prepareTest: no camera manager");
            return false;
        }
        List keys = cameraList;
        if (keys == null) {
            if (!parseParameters()) {
                return false;
            }
            keys = (List) parser.parameters.get(paramNames.get(0));
        }
        // Releases the cameras of an earlier run and creates one controller per camera type.
        if (openCameras && !manager.updateMultiCameras(copyIntentWithExtra("arg4", TextUtils.join(",", keys)))) {
            Log.e(tag, "prepareTest: failed to update cameras");
            return false;
        }
        TestMenuItem item = IntentDecoder.decodeIntent(statusIntent);
        TestletFactory2 factory = new TestletFactory2(0);
        for (Object k : keys) {
            String key = (String) k;
            CameraController controller = manager.getCamera(key);
            if (controller == null) {
                Log.e(tag, "prepareTest: not found camera " + key);
                return false;
            }
            String arg = cameraList == null ? buildArgument(key) : sameArgument ? statusIntent.getStringExtra("arg4") : key;
            Intent intent = copyIntentWithExtra("arg4", arg);
            intent.putExtra("single_from_multi", key);
            BaseTestlet testlet = factory.createTestlet(item, controller, container, new TestletCompletionListener(this, this, 0), intent);
            if (testlet == null) {
                Log.e(tag, "prepareTest: no testlet for " + item);
                return false;
            }
            Log.i(tag, "prepareTest " + key + " : " + arg);
            addTestlet(testlet);
        }
        return true;
    }

    /**
     * Joins every child's adjusted result in child order; a child that did not report gives "".
     */
    @Override
    public boolean postTest() {
        if (interruptRequested) {
            Log.e(tag, "postTest failed: interrupted");
            return false;
        }
        ArrayList<String> results = new ArrayList<>();
        for (BaseTestlet testlet : testlets) {
            results.add(resultMap.getOrDefault(testlet, ""));
        }
        detail = TextUtils.join(",", results);
        return true;
    }
}
