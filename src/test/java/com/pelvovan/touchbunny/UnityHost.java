/*
 * Uses the test runner only so that Robolectric can build the activity. play() then answers each
 * input line with what the matching declared method returned or threw, until the input ends.
 */
package com.pelvovan.touchbunny;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the hosts' part. Android (Robolectric) launches TouchBunnyActivity; then, as Unity's scripts do,
 * each line of standard input calls one of its methods by name with JSON arguments, for example
 * {@code startLocalPush [60000,120000], ["t1","t2"], ["m1","m2"]}. The log shows what Unity is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

	public static void main(String[] args) {
		// Runs play() through JUnitCore, so the class also works as a command-line program.
		JUnitCore.main(UnityHost.class.getName());
	}

	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		TouchBunnyActivity activity = Robolectric.buildActivity(TouchBunnyActivity.class).setup().get();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			String[] call = line.trim().split("\\s+", 2);
			// A blank line trims and splits to a single empty string, so it is skipped.
			if (call[0].isEmpty())
				continue;
			// The brackets turn the rest of the line into one JSON array of arguments; a method
			// name alone gives an empty array.
			JsonArray args = JsonParser.parseString("[" + (call.length > 1 ? call[1] : "") + "]").getAsJsonArray();
			String answer = "no method " + call[0] + " with " + args.size() + " arguments";
			for (Method method : TouchBunnyActivity.class.getDeclaredMethods()) {
				// Declared methods include private ones, which setAccessible makes callable. If
				// overloads share a name and an argument count, each is called in turn and the
				// last answer is printed.
				if (method.getName().equals(call[0]) && method.getParameterCount() == args.size()) {
					Object[] values = new Object[args.size()];
					// Gson converts each argument to the declared parameter type, so
					// [60000,120000] becomes a long[].
					for (int i = 0; i < values.length; i++)
						values[i] = new Gson().fromJson(args.get(i), method.getGenericParameterTypes()[i]);
					method.setAccessible(true);
					try {
						answer = "returned " + method.invoke(activity, values);
					} catch (InvocationTargetException e) {
						answer = "threw " + e.getCause();
					}
					// Idling runs whatever the call posted before the next line is read.
					shadowOf(Looper.getMainLooper()).idle();
				}
			}
			System.out.println(call[0] + ": " + answer);
		}
	}
}
