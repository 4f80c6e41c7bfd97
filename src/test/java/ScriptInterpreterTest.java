/*
 * Registers hand-built scripts in StageLoader.cache under fixed ids and runs them through
 * ScriptInterpreter.executeScript. It then reads the results left in ScriptRuntime's int and
 * string arrays. script puts opcodes in sceneIds, int operands in tileFlags and string operands in
 * resourceNames, with one slot per opcode, so the three arrays have the same length.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Client scripts: a script built here runs through the interpreter as a component event would run it. */
public class ScriptInterpreterTest {

	static StageLoader script(int id, int[] opcodes, int[] intOperands, String[] stringOperands) {
		StageLoader script = new StageLoader();
		script.stageName = "test";
		script.sceneIds = opcodes;
		script.tileFlags = intOperands;
		script.resourceNames = stringOperands;
		StageLoader.cache.put(script, id);
		return script;
	}

	@Test
	public void runsArithmeticStringOpJumpAndReturn() {
		// 3 + 4, "n=" + 7, then a taken branch skips 99, so 42 is left on the stack at the return.
		script(9001,
				new int[] {0, 0, 4000, 3, 4100, 0, 0, 8, 0, 0, 21},
				new int[] {3, 4, 0, 0, 0, 1, 1, 1, 99, 42, 0},
				new String[] {null, null, null, "n=", null, null, null, null, null, null, null});
		ScriptEvent event = new ScriptEvent();
		// The event's script array holds only the id, which the interpreter resolves through the
		// cache.
		event.script = new Object[] {9001};

		ScriptInterpreter.executeScript(event, 200000);

		// After the return, the int result is in lengths[0] and the string in names[0].
		assertEquals(42, ScriptRuntime.lengths[0]);
		assertEquals("n=7", ScriptRuntime.names[0]);
	}

	@Test
	public void callsAnotherScriptWithArgumentsAndReturnsToTheCaller() {
		StageLoader callee = script(9003, new int[] {33, 33, 4002, 21}, new int[] {0, 1, 0, 0}, new String[4]);
		callee.pendingCount = 2 * 1801124909;
		callee.stageIndex = 2 * 1944843387;
		// The caller pushes 6 and 7, calls 9003 with opcode 40, pushes 100 and adds. The callee
		// multiplies its two arguments into 42, and 42 + 100 gives 142.
		script(9002, new int[] {0, 0, 40, 0, 4000, 21}, new int[] {6, 7, 9003, 100, 0, 0}, new String[6]);
		ScriptEvent event = new ScriptEvent();
		event.script = new Object[] {9002};

		ScriptInterpreter.executeScript(event, 200000);

		assertEquals(142, ScriptRuntime.lengths[0]);
	}
}
