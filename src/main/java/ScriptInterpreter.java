import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class ScriptInterpreter {

	/**
	 * Runs the script named by the event's first argument on an int stack and a string stack.
	 * Aborts with an error report once more than maxOps instructions have been executed.
	 */
	static void executeScript(ScriptEvent event, int maxOps) {
		int scriptId = (Integer) event.script[0];
		boolean bDebug = Loader.debug;
		StageLoader script = StageLoader.getScript(scriptId);
		if (script != null) {
			int intStackPointer = 0;
			int stringStackPointer = 0;
			int pc = -1;
			int[] opcodes = script.sceneIds;
			int[] operands = script.tileFlags;
			ScriptRuntime.count = 0;

			try {
				ScriptRuntime.slots = new int[script.pendingCount * -1926712411];
				int intParamIdx = 0;
				WorldUtil.stringSlots = new String[script.pendingIndex * 171985369];
				int stringParamIdx = 0;

				for (int paramIdx = 1; paramIdx < event.script.length; ++paramIdx) {
					if (event.script[paramIdx] instanceof Integer) {
						int paramVal = (Integer) event.script[paramIdx];
						if (paramVal == -2147483647) {
							paramVal = event.localX * -1033212463;
						}

						if (paramVal == -2147483646) {
							paramVal = event.localY * 1595122943;
						}

						if (paramVal == -2147483645) {
							paramVal = event.target != null ? event.target.cacheKeyHigh * 1582464481 : -1;
						}

						if (paramVal == -2147483644) {
							paramVal = event.intArg * 1379436419;
						}

						if (paramVal == -2147483643) {
							paramVal = event.target != null ? event.target.cacheKeyLow * -1395083971 : -1;
						}

						if (paramVal == -2147483642) {
							paramVal = event.dropTarget != null ? event.dropTarget.cacheKeyHigh * 1582464481 : -1;
						}

						if (paramVal == -2147483641) {
							paramVal = event.dropTarget != null ? event.dropTarget.cacheKeyLow * -1395083971 : -1;
						}

						if (paramVal == -2147483640) {
							paramVal = event.keyCode * 593982463;
						}

						if (paramVal == -2147483639) {
							paramVal = event.index * 1474769073;
						}

						ScriptRuntime.slots[intParamIdx++] = paramVal;
					} else if (event.script[paramIdx] instanceof String) {
						String str = (String) event.script[paramIdx];
						if (str.equals("event_opbase")) {
							str = event.opBase;
						}

						WorldUtil.stringSlots[stringParamIdx++] = str;
					}
				}

				int opsExecuted = 0;
				ScriptRuntime.index = event.tick * 1696435903;

				while (true) {
					if (++opsExecuted > maxOps) {
						throw new RuntimeException();
					}

					++pc;

					int opcode = opcodes[pc];
					if (opcode < 100) {
						if (opcode == 0) {
							ScriptRuntime.lengths[intStackPointer++] = operands[pc];
							continue;
						}
						if (opcode == 1) {
							int varpId = operands[pc];
							ScriptRuntime.lengths[intStackPointer++] = NoiseGenerator.values[varpId];
							continue;
						}
						if (opcode == 2) {
							int varpId = operands[pc];
							--intStackPointer;
							NoiseGenerator.values[varpId] = ScriptRuntime.lengths[intStackPointer];
							SettingsUpdater.applySetting(varpId);
							continue;
						}
						if (opcode == 3) {
							ScriptRuntime.names[stringStackPointer++] = script.resourceNames[pc];
							continue;
						}
						if (opcode == 6) {
							pc += operands[pc];
							continue;
						}
						if (opcode == 7) {
							intStackPointer -= 2;
							if (ScriptRuntime.lengths[intStackPointer] != ScriptRuntime.lengths[intStackPointer + 1]) {
								pc += operands[pc];
							}
							continue;
						}
						if (opcode == 8) {
							intStackPointer -= 2;
							if (ScriptRuntime.lengths[intStackPointer] == ScriptRuntime.lengths[intStackPointer + 1]) {
								pc += operands[pc];
							}
							continue;
						}
						if (opcode == 9) {
							intStackPointer -= 2;
							if (ScriptRuntime.lengths[intStackPointer] < ScriptRuntime.lengths[intStackPointer + 1]) {
								pc += operands[pc];
							}
							continue;
						}
						if (opcode == 10) {
							intStackPointer -= 2;
							if (ScriptRuntime.lengths[intStackPointer] > ScriptRuntime.lengths[intStackPointer + 1]) {
								pc += operands[pc];
							}
							continue;
						}
						if (opcode == 21) {
							if (ScriptRuntime.count * 569712483 == 0) {
								return;
							}

							ComponentRegistry frame = ScriptRuntime.handlers[(ScriptRuntime.count -= 1634556491) * 569712483];
							script = frame.script;
							opcodes = script.sceneIds;
							operands = script.tileFlags;
							pc = frame.pc * -1761320427;
							ScriptRuntime.slots = frame.intLocals;
							WorldUtil.stringSlots = frame.stringLocals;
							continue;
						}
						if (opcode == 25) {
							int varbitId = operands[pc];
							ScriptRuntime.lengths[intStackPointer++] = SceneObject2.getTileFlags(varbitId);
							continue;
						}
						if (opcode == 27) {
							int varbitId = operands[pc];
							--intStackPointer;
							int value = ScriptRuntime.lengths[intStackPointer];
							CursorTile varbitCache = CursorTile.get(varbitId);
							int varClientVar = varbitCache.index * -2125842197;
							int startingBit = varbitCache.lowBit * -96319771;
							int bits = varbitCache.highBit * 1068024283;
							int maxValue = NoiseGenerator.bitMasks[bits - startingBit];
							if (value < 0 || value > maxValue) {
								value = 0;
							}

							int mask = maxValue << startingBit;
							NoiseGenerator.values[varClientVar] = NoiseGenerator.values[varClientVar] & ~mask | value << startingBit & mask;
							continue;
						}
						if (opcode == 31) {
							intStackPointer -= 2;
							if (ScriptRuntime.lengths[intStackPointer] <= ScriptRuntime.lengths[intStackPointer + 1]) {
								pc += operands[pc];
							}
							continue;
						}
						if (opcode == 32) {
							intStackPointer -= 2;
							if (ScriptRuntime.lengths[intStackPointer] >= ScriptRuntime.lengths[intStackPointer + 1]) {
								pc += operands[pc];
							}
							continue;
						}
						if (opcode == 33) {
							ScriptRuntime.lengths[intStackPointer++] = ScriptRuntime.slots[operands[pc]];
							continue;
						}
						if (opcode == 34) {
							int local = operands[pc];
							--intStackPointer;
							ScriptRuntime.slots[local] = ScriptRuntime.lengths[intStackPointer];
							continue;
						}
						if (opcode == 35) {
							ScriptRuntime.names[stringStackPointer++] = WorldUtil.stringSlots[operands[pc]];
							continue;
						}
						if (opcode == 36) {
							int local = operands[pc];
							--stringStackPointer;
							WorldUtil.stringSlots[local] = ScriptRuntime.names[stringStackPointer];
							continue;
						}
						if (opcode == 37) {
							int stringCount = operands[pc];
							stringStackPointer -= stringCount;
							String[] strings = ScriptRuntime.names;
							String concatenatedString;
							if (stringCount == 0) {
								// 0 operands pushes empty string
								concatenatedString = "";
							} else if (stringCount == 1) {
								// 1 operand pushes top of stack (converted to string)
								String single = strings[stringStackPointer];
								if (single == null) {
									concatenatedString = "null";
								} else {
									concatenatedString = single.toString();
								}
							} else {
								// 2+ operands concatenate
								int end = stringStackPointer + stringCount;
								int totalLength = 0;

								for (int strIdx = stringStackPointer; strIdx < end; ++strIdx) {
									String part = strings[strIdx];
									if (part == null) {
										totalLength += 4;
									} else {
										totalLength += part.length();
									}
								}

								StringBuilder builder = new StringBuilder(totalLength);

								for (int strIdx = stringStackPointer; strIdx < end; ++strIdx) {
									String part = strings[strIdx];
									if (part == null) {
										builder.append("null");
									} else {
										builder.append(part);
									}
								}

								concatenatedString = builder.toString();
							}
							ScriptRuntime.names[stringStackPointer++] = concatenatedString;
							continue;
						}
						if (opcode == 38) {
							--intStackPointer;
							continue;
						}
						if (opcode == 39) {
							--stringStackPointer;
							continue;
						}
						if (opcode == 40) {
							int calleeId = operands[pc];
							StageLoader callee = StageLoader.getScript(calleeId);
							int[] switchIntParams = new int[callee.pendingCount * -1926712411];
							String[] switchStringParams = new String[callee.pendingIndex * 171985369];

							for (int argIdx = 0; argIdx < callee.stageIndex * -1176384845; ++argIdx) {
								switchIntParams[argIdx] = ScriptRuntime.lengths[intStackPointer
										- callee.stageIndex * -1176384845 + argIdx];
							}

							for (int argIdx = 0; argIdx < callee.loadedCount * -1204618639; ++argIdx) {
								switchStringParams[argIdx] = ScriptRuntime.names[argIdx
										+ (stringStackPointer - callee.loadedCount * -1204618639)];
							}

							intStackPointer -= callee.stageIndex * -1176384845;
							stringStackPointer -= callee.loadedCount * -1204618639;
							ScriptFrame frame = new ScriptFrame();
							frame.script = script;
							frame.pc = pc * -154706627;
							frame.intLocals = ScriptRuntime.slots;
							frame.stringLocals = WorldUtil.stringSlots;
							ScriptRuntime.handlers[(ScriptRuntime.count += 1634556491) * 569712483 - 1] = frame;
							script = callee;
							opcodes = callee.sceneIds;
							operands = callee.tileFlags;
							pc = -1;
							ScriptRuntime.slots = switchIntParams;
							WorldUtil.stringSlots = switchStringParams;
							continue;
						}
						if (opcode == 42) {
							ScriptRuntime.lengths[intStackPointer++] = Client.varps[operands[pc]];
							continue;
						}
						if (opcode == 43) {
							int local = operands[pc];
							--intStackPointer;
							Client.varps[local] = ScriptRuntime.lengths[intStackPointer];
							continue;
						}
						if (opcode == 44) {
							int arrayId = operands[pc] >> 16;
							int elementType = operands[pc] & 0xffff;
							--intStackPointer;
							int arrayLength = ScriptRuntime.lengths[intStackPointer];
							if (arrayLength >= 0 && arrayLength <= 5000) {
								ScriptRuntime.counts[arrayId] = arrayLength;
								int initialValue = -1;
								if (elementType == 105) {
									initialValue = 0;
								}

								for (int element = 0; element < arrayLength; ++element) {
									ScriptRuntime.tiles[arrayId][element] = initialValue;
								}
								continue;
							}
							throw new RuntimeException();
						}
						if (opcode == 45) {
							int arrayId = operands[pc];
							--intStackPointer;
							int element = ScriptRuntime.lengths[intStackPointer];
							if (element >= 0 && element < ScriptRuntime.counts[arrayId]) {
								ScriptRuntime.lengths[intStackPointer++] = ScriptRuntime.tiles[arrayId][element];
								continue;
							}
							throw new RuntimeException();
						}
						if (opcode == 46) {
							int arrayId = operands[pc];
							intStackPointer -= 2;
							int element = ScriptRuntime.lengths[intStackPointer];
							if (element >= 0 && element < ScriptRuntime.counts[arrayId]) {
								ScriptRuntime.tiles[arrayId][element] = ScriptRuntime.lengths[intStackPointer + 1];
								continue;
							}
							throw new RuntimeException();
						}
						if (opcode == 47) {
							String value = Client.varpStrings[operands[pc]];
							if (value == null) {
								value = "null";
							}

							ScriptRuntime.names[stringStackPointer++] = value;
							continue;
						}
						if (opcode == 48) {
							int varpId = operands[pc];
							--stringStackPointer;
							Client.varpStrings[varpId] = ScriptRuntime.names[stringStackPointer];
							continue;
						}
					}

					int paramAlt = operands[pc] == 1 ? 1 : 0;
					if (opcode < 1000) {
						if (opcode == 100) {
							intStackPointer -= 3;
							int parentId = ScriptRuntime.lengths[intStackPointer];
							int childType = ScriptRuntime.lengths[intStackPointer + 1];
							int childIndex = ScriptRuntime.lengths[intStackPointer + 2];
							if (childType == 0) {
								throw new RuntimeException();
							}

							ObjectDefinition parent = ScriptFrame.getComponent(parentId);
							if (parent.childDefinitions == null) {
								parent.childDefinitions = new ObjectDefinition[childIndex + 1];
							}

							if (parent.childDefinitions.length <= childIndex) {
								ObjectDefinition[] grown = new ObjectDefinition[childIndex + 1];

								for (int childIdx = 0; childIdx < parent.childDefinitions.length; ++childIdx) {
									grown[childIdx] = parent.childDefinitions[childIdx];
								}

								parent.childDefinitions = grown;
							}

							if (childIndex > 0 && parent.childDefinitions[childIndex - 1] == null) {
								throw new RuntimeException("" + (childIndex - 1));
							}

							ObjectDefinition child = new ObjectDefinition();
							child.type = childType * 1491066693;
							child.cacheKeyHigh = parent.cacheKeyHigh;
							child.modelId = parent.cacheKeyHigh * -1713429101;
							child.cacheKeyLow = childIndex * -1182545387;
							child.dataLoaded = true;
							parent.childDefinitions[childIndex] = child;
							if (paramAlt != 0) {
								AltComponent.fallbackKey = child;
							} else {
								ScriptRuntime.currentRoot = child;
							}

							Layout.updateVarpFlag(parent);
							continue;
						}
						if (opcode == 101) {
							ObjectDefinition child = paramAlt != 0 ? AltComponent.fallbackKey : ScriptRuntime.currentRoot;
							ObjectDefinition parent = ScriptFrame.getComponent(child.cacheKeyHigh * 1582464481);
							parent.childDefinitions[child.cacheKeyLow * -1395083971] = null;
							Layout.updateVarpFlag(parent);
							continue;
						}
						if (opcode == 102) {
							--intStackPointer;
							ObjectDefinition parent = ScriptFrame.getComponent(ScriptRuntime.lengths[intStackPointer]);
							parent.childDefinitions = null;
							Layout.updateVarpFlag(parent);
							continue;
						}
						if (opcode == 200) {
							intStackPointer -= 2;
							int parentId = ScriptRuntime.lengths[intStackPointer];
							int childIndex = ScriptRuntime.lengths[intStackPointer + 1];
							ObjectDefinition found = ScriptFrame.getComponent(parentId, childIndex);
							if (found != null && childIndex != -1) {
								ScriptRuntime.lengths[intStackPointer++] = 1;
								if (paramAlt != 0) {
									AltComponent.fallbackKey = found;
									continue;
								}
								ScriptRuntime.currentRoot = found;
								continue;
							}
							ScriptRuntime.lengths[intStackPointer++] = 0;
							continue;
						}
						if (opcode == 201) {
							--intStackPointer;
							ObjectDefinition found = ScriptFrame.getComponent(ScriptRuntime.lengths[intStackPointer]);
							if (found != null) {
								ScriptRuntime.lengths[intStackPointer++] = 1;
								if (paramAlt != 0) {
									AltComponent.fallbackKey = found;
									continue;
								}
								ScriptRuntime.currentRoot = found;
								continue;
							}
							ScriptRuntime.lengths[intStackPointer++] = 0;
							continue;
						}
					} else if (opcode >= 1000 && opcode < 1100 || opcode >= 2000 && opcode < 2100) {
						int type = -1;

						ObjectDefinition component;
						if (opcode >= 2000) {
							opcode -= 1000;
							--intStackPointer;
							type = ScriptRuntime.lengths[intStackPointer];
							component = ScriptFrame.getComponent(type);
						} else {
							component = paramAlt != 0 ? AltComponent.fallbackKey : ScriptRuntime.currentRoot;
						}

						ObjectDefinition target = component;
						if (opcode == 1000) {
							intStackPointer -= 4;
							target.offsetX = ScriptRuntime.lengths[intStackPointer] * 1530429651;
							target.offsetY = ScriptRuntime.lengths[intStackPointer + 1] * -1351876651;
							target.mapColorC = ScriptRuntime.lengths[intStackPointer + 2] * -538410635;
							target.mapColorD = ScriptRuntime.lengths[intStackPointer + 3] * -1242302435;
							Layout.updateVarpFlag(target);
							WorldUtil.positionSprite(target);
							if (type != -1 && target.type * -1878336627 == 0) {
								WidgetChildren.layout(ObjectDefinition.definitionCache[type >> 16], target, false);
							}
							continue;
						}
						if (opcode == 1001) {
							intStackPointer -= 4;
							target.sizeY = ScriptRuntime.lengths[intStackPointer] * 194957871;
							target.sizeZ = ScriptRuntime.lengths[intStackPointer + 1] * -985908379;
							target.mapColorA = ScriptRuntime.lengths[intStackPointer + 2] * -2101465699;
							target.mapColorB = ScriptRuntime.lengths[intStackPointer + 3] * 763777549;
							Layout.updateVarpFlag(target);
							WorldUtil.positionSprite(target);
							if (type != -1 && target.type * -1878336627 == 0) {
								WidgetChildren.layout(ObjectDefinition.definitionCache[type >> 16], target, false);
							}
							continue;
						}
						if (opcode == 1003) {
							--intStackPointer;
							boolean flag = ScriptRuntime.lengths[intStackPointer] == 1;
							if (flag != target.hasAnimation) {
								target.hasAnimation = flag;
								Layout.updateVarpFlag(target);
							}
							continue;
						}
						if (opcode == 1005) {
							--intStackPointer;
							target.hasTransparency = ScriptRuntime.lengths[intStackPointer] == 1;
							continue;
						}
						if (opcode == 1006) {
							--intStackPointer;
							target.isRotatable = ScriptRuntime.lengths[intStackPointer] == 1;
							continue;
						}
					} else if ((opcode >= 1100 && opcode < 1200) || (opcode >= 2100 && opcode < 2200)) {
						int componentIndex = -1;

						ObjectDefinition component;
						if (opcode >= 2000) {
							opcode -= 1000;
							--intStackPointer;
							componentIndex = ScriptRuntime.lengths[intStackPointer];
							component = ScriptFrame.getComponent(componentIndex);
						} else {
							component = paramAlt != 0 ? AltComponent.fallbackKey : ScriptRuntime.currentRoot;
						}

						ObjectDefinition target = component;

						if (opcode == 1100) {
							intStackPointer -= 2;

							target.spareA = ScriptRuntime.lengths[intStackPointer] * 1667903151;

							int maxScrollX = target.animationFrames * -538927815 - target.cacheStampC * 2096072399;
							if (target.spareA * 706996303 > maxScrollX) {
								target.spareA = target.animationFrames * -1956268041 - target.cacheStampC * 1353472385;
							}

							if (target.spareA * 706996303 < 0) {
								target.spareA = 0;
							}

							target.spareB = ScriptRuntime.lengths[intStackPointer + 1] * 1811636961;

							int maxScrollY = target.animationId * -124837617 - target.cacheStampD * 539675235;
							if (target.spareB * -650026719 > maxScrollY) {
								target.spareB = target.animationId * -282538961 - target.cacheStampD * 1999030019;
							}

							if (target.spareB * -650026719 < 0) {
								target.spareB = 0;
							}

							Layout.updateVarpFlag(target);
							continue;
						}
						if (opcode == 1101) {
							--intStackPointer;
							target.category = ScriptRuntime.lengths[intStackPointer] * -963482301;
							Layout.updateVarpFlag(target);
							continue;
						}
						if (opcode == 1102) {
							--intStackPointer;
							target.solidFlag = ScriptRuntime.lengths[intStackPointer] == 1;
							Layout.updateVarpFlag(target);
							continue;
						}
						if (opcode == 1103) {
							--intStackPointer;
							target.lightLevel = ScriptRuntime.lengths[intStackPointer] * 763876863;
							Layout.updateVarpFlag(target);
							continue;
						}
						if (opcode == 1104) {
							--intStackPointer;
							target.cacheVersion = ScriptRuntime.lengths[intStackPointer] * -400767859;
							Layout.updateVarpFlag(target);
							continue;
						}
						if (opcode == 1105) {
							--intStackPointer;
							target.itemModelId = ScriptRuntime.lengths[intStackPointer] * 2103477855;
							Layout.updateVarpFlag(target);
							continue;
						}
						if (opcode == 1106) {
							--intStackPointer;
							target.animationSpeed = ScriptRuntime.lengths[intStackPointer] * -1549731937;
							Layout.updateVarpFlag(target);
							continue;
						}
						if (opcode == 1107) {
							--intStackPointer;
							target.isInteractive = ScriptRuntime.lengths[intStackPointer] == 1;
							Layout.updateVarpFlag(target);
							continue;
						}
						if (opcode == 1108) {
							target.overlayId = -559540111;
							--intStackPointer;
							target.overlayTexture = ScriptRuntime.lengths[intStackPointer] * 999821601;
							Layout.updateVarpFlag(target);
							continue;
						}
						if (opcode == 1109) {
							intStackPointer -= 6;
							target.bounceX = ScriptRuntime.lengths[intStackPointer] * 1241506715;
							target.bounceY = ScriptRuntime.lengths[intStackPointer + 1] * 1709008139;
							target.mapIconX = ScriptRuntime.lengths[intStackPointer + 2] * 193807915;
							target.mapIconY = ScriptRuntime.lengths[intStackPointer + 3] * 1932084251;
							target.bounceZ = ScriptRuntime.lengths[intStackPointer + 4] * 173124353;
							target.mapIconFlags = ScriptRuntime.lengths[intStackPointer + 5] * 866853767;
							Layout.updateVarpFlag(target);
							continue;
						}
						if (opcode == 1110) {
							--intStackPointer;
							int newColor = ScriptRuntime.lengths[intStackPointer];
							if (target.groundColor * -335970573 != newColor) {
								target.groundColor = newColor * 1616693819;
								target.pendingB = 0;
								target.pendingC = 0;
								Layout.updateVarpFlag(target);
							}
							continue;
						}
						if (opcode == 1111) {
							--intStackPointer;
							target.isStackable = ScriptRuntime.lengths[intStackPointer] == 1;
							Layout.updateVarpFlag(target);
							continue;
						}
						if (opcode == 1112) {
							--stringStackPointer;
							String text = ScriptRuntime.names[stringStackPointer];
							if (!text.equals(target.nameText)) {
								target.nameText = text;
								Layout.updateVarpFlag(target);
							}
							continue;
						}
						if (opcode == 1113) {
							--intStackPointer;
							target.minimapId = ScriptRuntime.lengths[intStackPointer] * 2115269075;
							Layout.updateVarpFlag(target);
							continue;
						}
						if (opcode == 1114) {
							intStackPointer -= 3;
							target.contourOffset = ScriptRuntime.lengths[intStackPointer] * -297867465;
							target.contourScale = ScriptRuntime.lengths[intStackPointer + 1] * 2090058093;
							target.contourHeight = ScriptRuntime.lengths[intStackPointer + 2] * 373228367;
							Layout.updateVarpFlag(target);
							continue;
						}
						if (opcode == 1115) {
							--intStackPointer;
							target.castsShadow = ScriptRuntime.lengths[intStackPointer] == 1;
							Layout.updateVarpFlag(target);
							continue;
						}
						if (opcode == 1116) {
							--intStackPointer;
							target.rotationAngle = ScriptRuntime.lengths[intStackPointer] * 417047835;
							Layout.updateVarpFlag(target);
							continue;
						}
						if (opcode == 1117) {
							--intStackPointer;
							target.tintLevel = ScriptRuntime.lengths[intStackPointer] * 688847885;
							Layout.updateVarpFlag(target);
							continue;
						}
						if (opcode == 1118) {
							--intStackPointer;
							target.flipX = ScriptRuntime.lengths[intStackPointer] == 1;
							Layout.updateVarpFlag(target);
							continue;
						}
						if (opcode == 1119) {
							--intStackPointer;
							target.flipY = ScriptRuntime.lengths[intStackPointer] == 1;
							Layout.updateVarpFlag(target);
							continue;
						}
						if (opcode == 1120) {
							intStackPointer -= 2;
							target.animationFrames = ScriptRuntime.lengths[intStackPointer] * -777567991;
							target.animationId = ScriptRuntime.lengths[intStackPointer + 1] * 1416080879;
							Layout.updateVarpFlag(target);
							if (componentIndex != -1 && target.type * -1878336627 == 0) {
								WidgetChildren.layout(ObjectDefinition.definitionCache[componentIndex >> 16], target, false);
							}
							continue;
						}
						if (opcode == 1121) {
							ScriptFrame.preload(target.cacheKeyHigh * 1582464481, target.cacheKeyLow * -1395083971);
							GameApplet.pendingComponent = target;
							Layout.updateVarpFlag(target);
							continue;
						}
					} else if (opcode >= 1200 && opcode < 1300 || opcode >= 2200 && opcode < 2300) {
						ObjectDefinition component;

						if (opcode >= 2000) {
							opcode -= 1000;
							--intStackPointer;
							component = ScriptFrame.getComponent(ScriptRuntime.lengths[intStackPointer]);
						} else {
							component = paramAlt != 0 ? AltComponent.fallbackKey : ScriptRuntime.currentRoot;
						}

						ObjectDefinition target = component;
						Layout.updateVarpFlag(component);
						if (opcode == 1200 || opcode == 1205 || opcode == 1212) {
							intStackPointer -= 2;
							int modelId = ScriptRuntime.lengths[intStackPointer];
							int modelNoSound = ScriptRuntime.lengths[intStackPointer + 1];
							target.defaultMapping = modelId * 801052415;
							target.pendingA = modelNoSound * -117852123;
							ModelDefinition item = PacketProcessor.loadItemDefinition(modelId);
							target.mapIconX = item.offsetX * -2103748037;
							target.mapIconY = item.offsetY * -2128308079;
							target.bounceZ = item.animationOffset * -1263339933;
							target.bounceX = item.offsetZ * 615584475;
							target.bounceY = item.scaleX * -798173031;
							target.mapIconFlags = item.ambientColor * 690567109;
							if (opcode == 1205) {
								target.seedC = 0;
							} else if (opcode == 1212 | item.scaleY * 833352093 == 1) {
								target.seedC = 1465661813;
							} else {
								target.seedC = -1363643670;
							}

							if (target.extraCount * -726159965 > 0) {
								target.mapIconFlags = target.mapIconFlags * -1549383968 / (target.extraCount * -726159965) * 866853767;
								continue;
							}

							if (target.sizeY * -769280817 > 0) {
								target.mapIconFlags = target.mapIconFlags * -1549383968 / (target.sizeY * -769280817) * 866853767;
							}
							continue;
						}

						if (opcode == 1201) {
							target.overlayId = -1119080222;
							--intStackPointer;
							target.overlayTexture = ScriptRuntime.lengths[intStackPointer] * 999821601;
							continue;
						}
						if (opcode == 1202) {
							target.overlayId = -1678620333;
							target.overlayTexture = Player.localPlayer.appearance.computeKey() * 999821601;
							continue;
						}
					} else if (opcode >= 1300 && opcode < 1400 || opcode >= 2300 && opcode < 2400) {
						ObjectDefinition component;
						if (opcode >= 2000) {
							opcode -= 1000;
							--intStackPointer;
							component = ScriptFrame.getComponent(ScriptRuntime.lengths[intStackPointer]);
						} else {
							component = paramAlt != 0 ? AltComponent.fallbackKey : ScriptRuntime.currentRoot;
						}

						ObjectDefinition target = component;
						if (opcode == 1300) {
							--intStackPointer;
							int actionIndex = ScriptRuntime.lengths[intStackPointer] - 1;
							if (actionIndex >= 0 && actionIndex <= 9) {
								--stringStackPointer;
								target.setAction(actionIndex, ScriptRuntime.names[stringStackPointer]);
								continue;
							}
							--stringStackPointer;
							continue;
						}
						if (opcode == 1301) {
							intStackPointer -= 2;
							target.parentDefinition = ScriptFrame.getComponent(ScriptRuntime.lengths[intStackPointer],
									ScriptRuntime.lengths[intStackPointer + 1]);
							continue;
						}
						if (opcode == 1302) {
							--intStackPointer;
							target.isTradeable = ScriptRuntime.lengths[intStackPointer] == 1;
							continue;
						}
						if (opcode == 1303) {
							--intStackPointer;
							target.lodLevel = ScriptRuntime.lengths[intStackPointer] * -906918979;
							continue;
						}
						if (opcode == 1304) {
							--intStackPointer;
							target.rarity = ScriptRuntime.lengths[intStackPointer] * -2045675427;
							continue;
						}
						if (opcode == 1305) {
							--stringStackPointer;
							target.description = ScriptRuntime.names[stringStackPointer];
							continue;
						}
						if (opcode == 1306) {
							--stringStackPointer;
							target.actionVerb = ScriptRuntime.names[stringStackPointer];
							continue;
						}
						if (opcode == 1307) {
							target.optionNames = null;
							continue;
						}
					} else {
						if (opcode >= 1400 && opcode < 1500 || opcode >= 2400 && opcode < 2500) {
							ObjectDefinition component;
							if (opcode >= 2000) {
								opcode -= 1000;
								--intStackPointer;
								component = ScriptFrame.getComponent(ScriptRuntime.lengths[intStackPointer]);
							} else {
								component = paramAlt != 0 ? AltComponent.fallbackKey : ScriptRuntime.currentRoot;
							}

							ObjectDefinition target = component;
							--stringStackPointer;
							String argTypes = ScriptRuntime.names[stringStackPointer];
							int[] triggers = null;
							// Check if string ends with 'Y' flag
							if (argTypes.length() > 0 && argTypes.charAt(argTypes.length() - 1) == 'Y') {
								// Read array size from stack
								--intStackPointer;
								int triggerCount = ScriptRuntime.lengths[intStackPointer];
								if (triggerCount > 0) {
									triggers = new int[triggerCount];

									while (triggerCount-- > 0) {
										--intStackPointer;
										triggers[triggerCount] = ScriptRuntime.lengths[intStackPointer];
									}
								}

								// Remove the 'Y' flag
								argTypes = argTypes.substring(0, argTypes.length() - 1);
							}

							Object[] listenerArgs = new Object[argTypes.length() + 1];
							for (int argIdx = listenerArgs.length - 1; argIdx > 0; --argIdx) {
								if (argTypes.charAt(argIdx - 1) == 's') {
									--stringStackPointer;
									listenerArgs[argIdx] = ScriptRuntime.names[stringStackPointer];
								} else {
									--intStackPointer;
									listenerArgs[argIdx] = new Integer(ScriptRuntime.lengths[intStackPointer]);
								}
							}

							--intStackPointer;
							int listenerScript = ScriptRuntime.lengths[intStackPointer];
							if (listenerScript != -1) {
								listenerArgs[0] = new Integer(listenerScript);
							} else {
								listenerArgs = null;
							}

							if (opcode == 1400) {
								target.paramsL = listenerArgs;
							}

							if (opcode == 1401) {
								target.paramsO = listenerArgs;
							}

							if (opcode == 1402) {
								target.paramsN = listenerArgs;
							}

							if (opcode == 1403) {
								target.paramsB = listenerArgs;
							}

							if (opcode == 1404) {
								target.paramsC = listenerArgs;
							}

							if (opcode == 1405) {
								target.paramsP = listenerArgs;
							}

							if (opcode == 1406) {
								target.paramsD = listenerArgs;
							}

							if (opcode == 1407) {
								target.paramsF = listenerArgs;
								target.intsA = triggers;
							}

							if (opcode == 1408) {
								target.paramsI = listenerArgs;
							}

							if (opcode == 1409) {
								target.paramsJ = listenerArgs;
							}

							if (opcode == 1410) {
								target.paramsQ = listenerArgs;
							}

							if (opcode == 1411) {
								target.paramsM = listenerArgs;
							}

							if (opcode == 1412) {
								target.paramsK = listenerArgs;
							}

							if (opcode == 1414) {
								target.paramsG = listenerArgs;
								target.intsB = triggers;
							}

							if (opcode == 1415) {
								target.paramsH = listenerArgs;
								target.intsC = triggers;
							}

							if (opcode == 1416) {
								target.paramsE = listenerArgs;
							}

							if (opcode == 1417) {
								target.paramsR = listenerArgs;
							}

							if (opcode == 1418) {
								target.stringValuesQ = listenerArgs;
							}

							if (opcode == 1419) {
								target.stringValuesJ = listenerArgs;
							}

							if (opcode == 1420) {
								target.stringValuesK = listenerArgs;
							}

							if (opcode == 1421) {
								target.stringValuesF = listenerArgs;
							}

							if (opcode == 1422) {
								target.stringValuesL = listenerArgs;
							}

							if (opcode == 1423) {
								target.stringValuesH = listenerArgs;
							}

							if (opcode == 1424) {
								target.stringValuesG = listenerArgs;
							}

							if (opcode == 1425) {
								target.stringValuesN = listenerArgs;
							}

							if (opcode == 1426) {
								target.stringValuesO = listenerArgs;
							}

							if (opcode == 1427) {
								target.stringValuesM = listenerArgs;
							}

							target.hasObjectData = true;
							continue;
						}
						if (opcode < 1600) {
							ObjectDefinition component = paramAlt != 0 ? AltComponent.fallbackKey : ScriptRuntime.currentRoot;
							if (opcode == 1500) {
								ScriptRuntime.lengths[intStackPointer++] = component.cacheStampA * -18591297;
								continue;
							}
							if (opcode == 1501) {
								ScriptRuntime.lengths[intStackPointer++] = component.cacheStampB * -591061715;
								continue;
							}
							if (opcode == 1502) {
								ScriptRuntime.lengths[intStackPointer++] = component.cacheStampC * 2096072399;
								continue;
							}
							if (opcode == 1503) {
								ScriptRuntime.lengths[intStackPointer++] = component.cacheStampD * 539675235;
								continue;
							}
							if (opcode == 1504) {
								ScriptRuntime.lengths[intStackPointer++] = component.hasAnimation ? 1 : 0;
								continue;
							}
							if (opcode == 1505) {
								ScriptRuntime.lengths[intStackPointer++] = component.modelId * -1588791493;
								continue;
							}
						} else if (opcode < 1700) {
							ObjectDefinition component = paramAlt != 0 ? AltComponent.fallbackKey : ScriptRuntime.currentRoot;
							if (opcode == 1600) {
								ScriptRuntime.lengths[intStackPointer++] = component.spareA * 706996303;
								continue;
							}
							if (opcode == 1601) {
								ScriptRuntime.lengths[intStackPointer++] = component.spareB * -650026719;
								continue;
							}
							if (opcode == 1602) {
								ScriptRuntime.names[stringStackPointer++] = component.nameText;
								continue;
							}
							if (opcode == 1603) {
								ScriptRuntime.lengths[intStackPointer++] = component.animationFrames * -538927815;
								continue;
							}
							if (opcode == 1604) {
								ScriptRuntime.lengths[intStackPointer++] = component.animationId * -124837617;
								continue;
							}
							if (opcode == 1605) {
								ScriptRuntime.lengths[intStackPointer++] = component.mapIconFlags * -1256377801;
								continue;
							}
							if (opcode == 1606) {
								ScriptRuntime.lengths[intStackPointer++] = component.mapIconX * -1788131197;
								continue;
							}
							if (opcode == 1607) {
								ScriptRuntime.lengths[intStackPointer++] = component.bounceZ * -1964550911;
								continue;
							}
							if (opcode == 1608) {
								ScriptRuntime.lengths[intStackPointer++] = component.mapIconY * 1096480275;
								continue;
							}
							if (opcode == 1609) {
								ScriptRuntime.lengths[intStackPointer++] = component.lightLevel * -745264641;
								continue;
							}
						} else if (opcode < 1800) {
							ObjectDefinition component = paramAlt != 0 ? AltComponent.fallbackKey : ScriptRuntime.currentRoot;
							if (opcode == 1700) {
								ScriptRuntime.lengths[intStackPointer++] = component.defaultMapping * -181409537;
								continue;
							}
							if (opcode == 1701) {
								if (component.defaultMapping * -181409537 != -1) {
									ScriptRuntime.lengths[intStackPointer++] = component.pendingA * 1867752365;
									continue;
								}
								ScriptRuntime.lengths[intStackPointer++] = 0;
								continue;
							}
							if (opcode == 1702) {
								ScriptRuntime.lengths[intStackPointer++] = component.cacheKeyLow * -1395083971;
								continue;
							}
						} else if (opcode < 1900) {
							ObjectDefinition component = paramAlt != 0 ? AltComponent.fallbackKey : ScriptRuntime.currentRoot;
							if (opcode == 1800) {
								int resolved = StreamMixer.resolveIndex(component);
								ScriptRuntime.lengths[intStackPointer++] = resolved >> 11 & 0x3f;
								continue;
							}
							if (opcode == 1801) {
								--intStackPointer;
								int optionIndex = ScriptRuntime.lengths[intStackPointer];
								--optionIndex;
								if (component.optionNames != null && optionIndex < component.optionNames.length
										&& component.optionNames[optionIndex] != null) {
									ScriptRuntime.names[stringStackPointer++] = component.optionNames[optionIndex];
									continue;
								}
								ScriptRuntime.names[stringStackPointer++] = "";
								continue;
							}
							if (opcode == 1802) {
								if (component.description == null) {
									ScriptRuntime.names[stringStackPointer++] = "";
									continue;
								}
								ScriptRuntime.names[stringStackPointer++] = component.description;
								continue;
							}
						} else if (opcode >= 1900 && opcode < 2000 || opcode >= 2900 && opcode < 3000) {
							ObjectDefinition component;

							if (opcode >= 2000) {
								opcode -= 1000;
								--intStackPointer;
								component = ScriptFrame.getComponent(ScriptRuntime.lengths[intStackPointer]);
							} else {
								component = paramAlt != 0 ? AltComponent.fallbackKey : ScriptRuntime.currentRoot;
							}

							ObjectDefinition target = component;
							if (opcode == 1927) {
								if (ScriptRuntime.index * 693214753 >= 10) {
									throw new RuntimeException();
								}

								if (target.stringValuesM == null) {
									return;
								}

								ScriptEvent newEvent = new ScriptEvent();
								newEvent.target = target;
								newEvent.script = target.stringValuesM;
								newEvent.tick = ScriptRuntime.index * 1908203839 - 413215905;
								GameApplet.scriptQueue.addLast(newEvent);
								continue;
							}
						} else if (opcode < 2600) {
							--intStackPointer;
							ObjectDefinition component = ScriptFrame.getComponent(ScriptRuntime.lengths[intStackPointer]);
							if (opcode == 2500) {
								ScriptRuntime.lengths[intStackPointer++] = component.cacheStampA * -18591297;
								continue;
							}
							if (opcode == 2501) {
								ScriptRuntime.lengths[intStackPointer++] = component.cacheStampB * -591061715;
								continue;
							}
							if (opcode == 2502) {
								ScriptRuntime.lengths[intStackPointer++] = component.cacheStampC * 2096072399;
								continue;
							}
							if (opcode == 2503) {
								ScriptRuntime.lengths[intStackPointer++] = component.cacheStampD * 539675235;
								continue;
							}
							if (opcode == 2504) {
								ScriptRuntime.lengths[intStackPointer++] = component.hasAnimation ? 1 : 0;
								continue;
							}
							if (opcode == 2505) {
								ScriptRuntime.lengths[intStackPointer++] = component.modelId * -1588791493;
								continue;
							}
						} else if (opcode < 2700) {
							--intStackPointer;
							ObjectDefinition component = ScriptFrame.getComponent(ScriptRuntime.lengths[intStackPointer]);
							if (opcode == 2600) {
								ScriptRuntime.lengths[intStackPointer++] = component.spareA * 706996303;
								continue;
							}
							if (opcode == 2601) {
								ScriptRuntime.lengths[intStackPointer++] = component.spareB * -650026719;
								continue;
							}
							if (opcode == 2602) {
								ScriptRuntime.names[stringStackPointer++] = component.nameText;
								continue;
							}
							if (opcode == 2603) {
								ScriptRuntime.lengths[intStackPointer++] = component.animationFrames * -538927815;
								continue;
							}
							if (opcode == 2604) {
								ScriptRuntime.lengths[intStackPointer++] = component.animationId * -124837617;
								continue;
							}
							if (opcode == 2605) {
								ScriptRuntime.lengths[intStackPointer++] = component.mapIconFlags * -1256377801;
								continue;
							}
							if (opcode == 2606) {
								ScriptRuntime.lengths[intStackPointer++] = component.mapIconX * -1788131197;
								continue;
							}
							if (opcode == 2607) {
								ScriptRuntime.lengths[intStackPointer++] = component.bounceZ * -1964550911;
								continue;
							}
							if (opcode == 2608) {
								ScriptRuntime.lengths[intStackPointer++] = component.mapIconY * 1096480275;
								continue;
							}
							if (opcode == 2609) {
								ScriptRuntime.lengths[intStackPointer++] = component.lightLevel * -745264641;
								continue;
							}
						} else if (opcode < 2800) {
							if (opcode == 2700) {
								--intStackPointer;
								ObjectDefinition component = ScriptFrame.getComponent(ScriptRuntime.lengths[intStackPointer]);
								ScriptRuntime.lengths[intStackPointer++] = component.defaultMapping * -181409537;
								continue;
							}
							if (opcode == 2701) {
								--intStackPointer;
								ObjectDefinition component = ScriptFrame.getComponent(ScriptRuntime.lengths[intStackPointer]);
								if (component.defaultMapping * -181409537 != -1) {
									ScriptRuntime.lengths[intStackPointer++] = component.pendingA * 1867752365;
									continue;
								}
								ScriptRuntime.lengths[intStackPointer++] = 0;
								continue;
							}
							if (opcode == 2702) {
								--intStackPointer;
								int objectId = ScriptRuntime.lengths[intStackPointer];
								LocalObject localObject = (LocalObject) GameApplet.openSubInterfaces.get(objectId);
								if (localObject != null) {
									ScriptRuntime.lengths[intStackPointer++] = 1;
									continue;
								}
								ScriptRuntime.lengths[intStackPointer++] = 0;
								continue;
							}
							if (opcode == 2706) {
								ScriptRuntime.lengths[intStackPointer++] = GameApplet.rootInterface * 1787246131;
								continue;
							}
						} else if (opcode < 2900) {
							--intStackPointer;
							ObjectDefinition component = ScriptFrame.getComponent(ScriptRuntime.lengths[intStackPointer]);
							if (opcode == 2800) {
								int resolved = StreamMixer.resolveIndex(component);
								ScriptRuntime.lengths[intStackPointer++] = resolved >> 11 & 0x3f;
								continue;
							}
							if (opcode == 2801) {
								--intStackPointer;
								int optionIndex = ScriptRuntime.lengths[intStackPointer];
								--optionIndex;
								if (component.optionNames != null && optionIndex < component.optionNames.length
										&& component.optionNames[optionIndex] != null) {
									ScriptRuntime.names[stringStackPointer++] = component.optionNames[optionIndex];
									continue;
								}
								ScriptRuntime.names[stringStackPointer++] = "";
								continue;
							}
							if (opcode == 2802) {
								if (component.description == null) {
									ScriptRuntime.names[stringStackPointer++] = "";
									continue;
								}
								ScriptRuntime.names[stringStackPointer++] = component.description;
								continue;
							}
						} else if (opcode < 3200) {
							if (opcode == 3100) {
								--stringStackPointer;
								WorldUtil.showMessage(0, "", ScriptRuntime.names[stringStackPointer]);
								continue;
							}
							if (opcode == 3101) {
								intStackPointer -= 2;
								PixelAnimation.setAnimation(Player.localPlayer,
										ScriptRuntime.lengths[intStackPointer], ScriptRuntime.lengths[intStackPointer + 1]);
								continue;
							}
							if (opcode == 3103) {
								RsaKeys.clearPendingObjects();
								continue;
							}
							if (opcode == 3104) {
								--stringStackPointer;
								String text = ScriptRuntime.names[stringStackPointer];
								int value = 0;
								if (TextUtil.isValidInteger(text, 10, true)) {
									value = SceneHelper.parseInt(text, 10, true);
								}

								Client.outBuffer.writeOpcode(228);
								Client.outBuffer.putInt(value);
								continue;
							}
							if (opcode == 3105) {
								--stringStackPointer;
								String text = ScriptRuntime.names[stringStackPointer];
								Client.outBuffer.writeOpcode(152);
								Client.outBuffer.putByte(text.length() + 1);
								Client.outBuffer.putString(text);
								continue;
							}
							if (opcode == 3106) {
								--stringStackPointer;
								String text = ScriptRuntime.names[stringStackPointer];
								Client.outBuffer.writeOpcode(227);
								Client.outBuffer.putByte(text.length() + 1);
								Client.outBuffer.putString(text);
								continue;
							}
							if (opcode == 3107) {
								--intStackPointer;
								int option = ScriptRuntime.lengths[intStackPointer];
								--stringStackPointer;
								Config.sendPlayerAction(option, ScriptRuntime.names[stringStackPointer]);
								continue;
							}
							if (opcode == 3108) {
								intStackPointer -= 3;
								int x = ScriptRuntime.lengths[intStackPointer];
								int y = ScriptRuntime.lengths[intStackPointer + 1];
								int componentId = ScriptRuntime.lengths[intStackPointer + 2];
								ObjectDefinition component = ScriptFrame.getComponent(componentId);
								ScriptRuntime.setPendingTarget(component, x, y);
								continue;
							}
							if (opcode == 3109) {
								intStackPointer -= 2;
								int x = ScriptRuntime.lengths[intStackPointer];
								int y = ScriptRuntime.lengths[intStackPointer + 1];
								ObjectDefinition component = paramAlt != 0 ? AltComponent.fallbackKey : ScriptRuntime.currentRoot;
								ScriptRuntime.setPendingTarget(component, x, y);
								continue;
							}
							if (opcode == 3110) {
								--intStackPointer;
								ClientCommands.debugMode = ScriptRuntime.lengths[intStackPointer] == 1;
								continue;
							}
							if (opcode == 3111) {
								ScriptRuntime.lengths[intStackPointer++] = UpdateThread.audioPlayer.hidden ? 1 : 0;
								continue;
							}
							if (opcode == 3112) {
								--intStackPointer;
								UpdateThread.audioPlayer.hidden = ScriptRuntime.lengths[intStackPointer] == 1;
								SettingsStore.persistSettings();
								continue;
							}
							if (opcode == 3113) {
								--stringStackPointer;
								String url = ScriptRuntime.names[stringStackPointer];
								--intStackPointer;
								WorldUtil.openJsUrl(url, ScriptRuntime.lengths[intStackPointer] == 1, false);
								continue;
							}
							if (opcode == 3115) {
								--intStackPointer;
								int value = ScriptRuntime.lengths[intStackPointer];
								Client.outBuffer.writeOpcode(198);
								Client.outBuffer.putShort(value);
								continue;
							}
						} else if (opcode < 3300) {
							if (opcode == 3200) {
								intStackPointer -= 3;
								SoundEffects.play(ScriptRuntime.lengths[intStackPointer], ScriptRuntime.lengths[intStackPointer + 1],
										ScriptRuntime.lengths[intStackPointer + 2]);
								continue;
							}
							if (opcode == 3201) {
								--intStackPointer;
								SceneObject4.setClickDestination(ScriptRuntime.lengths[intStackPointer]);
								continue;
							}
							if (opcode == 3202) {
								intStackPointer -= 2;
								int configId = ScriptRuntime.lengths[intStackPointer];
								int[] intArray = ScriptRuntime.lengths;
								SceneObject4.playJingle(configId);
								continue;
							}
						} else if (opcode < 3400) {
							if (opcode == 3300) {
								ScriptRuntime.lengths[intStackPointer++] = GameApplet.tickCount * 1026470457;
								continue;
							}
							if (opcode == 3301) {
								intStackPointer -= 2;
								int first = ScriptRuntime.lengths[intStackPointer];
								int second = ScriptRuntime.lengths[intStackPointer + 1];
								ScriptRuntime.lengths[intStackPointer++] = Inventory.itemAt(first, second);
								continue;
							}
							if (opcode == 3302) {
								intStackPointer -= 2;
								int spriteId = ScriptRuntime.lengths[intStackPointer];
								int frameIndex = ScriptRuntime.lengths[intStackPointer + 1];
								CachedSprite sprite = (CachedSprite) CachedSprite.pool.get(spriteId);
								int result = 0;
								if (sprite != null && frameIndex >= 0 && frameIndex < sprite.yOffsets.length) {
									result = sprite.yOffsets[frameIndex];
								}

								ScriptRuntime.lengths[intStackPointer++] = result;
								continue;
							}
							if (opcode == 3303) {
								intStackPointer -= 2;
								int first = ScriptRuntime.lengths[intStackPointer];
								int second = ScriptRuntime.lengths[intStackPointer + 1];
								ScriptRuntime.lengths[intStackPointer++] = Inventory.sumMatchingCounts(first, second);
								continue;
							}
							if (opcode == 3304) {
								--intStackPointer;
								int definitionId = ScriptRuntime.lengths[intStackPointer];
								ScriptRuntime.lengths[intStackPointer++] = PriorityComparator.loadDefinition(definitionId).slot * -117939317;
								continue;
							}
							if (opcode == 3305) {
								--intStackPointer;
								int skill = ScriptRuntime.lengths[intStackPointer];
								ScriptRuntime.lengths[intStackPointer++] = GameApplet.skillLevels[skill];
								continue;
							}
							if (opcode == 3306) {
								--intStackPointer;
								int skill = ScriptRuntime.lengths[intStackPointer];
								ScriptRuntime.lengths[intStackPointer++] = GameApplet.skillBaseLevels[skill];
								continue;
							}
							if (opcode == 3307) {
								--intStackPointer;
								int skill = ScriptRuntime.lengths[intStackPointer];
								ScriptRuntime.lengths[intStackPointer++] = GameApplet.skillExperience[skill];
								continue;
							}
							if (opcode == 3308) {
								int level = SceneState.currentLevel * -1093536619;
								int x = Layout.viewportMode * -1719983039
										+ (Players.localPlayer.screenX * -1051150961 >> 7);
								int y = (Players.localPlayer.screenY * -844883935 >> 7)
										+ LocalObject.regionBaseY * 803568843;
								ScriptRuntime.lengths[intStackPointer++] = (x << 14) + (level << 28) + y;
								continue;
							}
							if (opcode == 3309) {
								--intStackPointer;
								int packed = ScriptRuntime.lengths[intStackPointer];
								ScriptRuntime.lengths[intStackPointer++] = packed >> 14 & 0x3fff;
								continue;
							}
							if (opcode == 3310) {
								--intStackPointer;
								int packed = ScriptRuntime.lengths[intStackPointer];
								ScriptRuntime.lengths[intStackPointer++] = packed >> 28;
								continue;
							}
							if (opcode == 3311) {
								--intStackPointer;
								int packed = ScriptRuntime.lengths[intStackPointer];
								ScriptRuntime.lengths[intStackPointer++] = packed & 0x3fff;
								continue;
							}
							if (opcode == 3312) {
								ScriptRuntime.lengths[intStackPointer++] = Client.focused ? 1 : 0;
								continue;
							}
							if (opcode == 3313) {
								// Same as 3302 but with 0x8000 offset added to sprite ID and the other offset table
								intStackPointer -= 2;
								int spriteId = 32768 + ScriptRuntime.lengths[intStackPointer];
								int frameIndex = ScriptRuntime.lengths[intStackPointer + 1];
								int[] intStack = ScriptRuntime.lengths;
								int resultIdx = intStackPointer++;
								CachedSprite sprite = (CachedSprite) CachedSprite.pool.get(spriteId);
								int result;
								if (sprite != null && frameIndex >= 0 && frameIndex < sprite.xOffsets.length) {
									result = sprite.xOffsets[frameIndex];
								} else {
									result = -1;
								}

								intStack[resultIdx] = result;
								continue;
							}
							if (opcode == 3314) {
								intStackPointer -= 2;
								int spriteId = ScriptRuntime.lengths[intStackPointer] + 32768;
								int frameIndex = ScriptRuntime.lengths[intStackPointer + 1];
								CachedSprite sprite = (CachedSprite) CachedSprite.pool.get(spriteId);
								int result = 0;
								if (sprite != null && frameIndex >= 0 && frameIndex < sprite.yOffsets.length) {
									result = sprite.yOffsets[frameIndex];
								}

								ScriptRuntime.lengths[intStackPointer++] = result;
								continue;
							}
							if (opcode == 3315) {
								intStackPointer -= 2;
								int first = ScriptRuntime.lengths[intStackPointer] + 32768;
								int second = ScriptRuntime.lengths[intStackPointer + 1];
								ScriptRuntime.lengths[intStackPointer++] = Inventory.sumMatchingCounts(first, second);
								continue;
							}
							if (opcode == 3316) {
								if (GameApplet.rights * -624018989 >= 2) {
									ScriptRuntime.lengths[intStackPointer++] = GameApplet.rights * -624018989;
									continue;
								}
								ScriptRuntime.lengths[intStackPointer++] = 0;
								continue;
							}
							if (opcode == 3317) {
								ScriptRuntime.lengths[intStackPointer++] = GameApplet.systemUpdateTimer * 1777370383;
								continue;
							}
							if (opcode == 3318) {
								ScriptRuntime.lengths[intStackPointer++] = Client.worldId * 1425499025;
								continue;
							}
							if (opcode == 3321) {
								ScriptRuntime.lengths[intStackPointer++] = GameApplet.runEnergy * 1278004015;
								continue;
							}
							if (opcode == 3322) {
								ScriptRuntime.lengths[intStackPointer++] = GameApplet.carriedWeight * -1386837203;
								continue;
							}
							if (opcode == 3323) {
								if (Client.hasLoginData) {
									ScriptRuntime.lengths[intStackPointer++] = 1;
									continue;
								}
								ScriptRuntime.lengths[intStackPointer++] = 0;
								continue;
							}
							if (opcode == 3324) {
								ScriptRuntime.lengths[intStackPointer++] = GameApplet.gameMode * -456057453;
								continue;
							}
						} else if (opcode < 3500) {
							if (opcode == 3400) {
								intStackPointer -= 2;
								int enumId = ScriptRuntime.lengths[intStackPointer];
								int key = ScriptRuntime.lengths[intStackPointer + 1];
								EnumDefinition definition = EnumLoader.getDefinition(enumId);
								char closeChar = definition.closeChar;

								for (int entryIdx = 0; entryIdx < definition.level * 928089439; ++entryIdx) {
									if (key == definition.indices[entryIdx]) {
										ScriptRuntime.names[stringStackPointer++] = definition.names[entryIdx];
										definition = null;
										break;
									}
								}

								if (definition != null) {
									ScriptRuntime.names[stringStackPointer++] = definition.label;
								}
								continue;
							}
							if (opcode == 3408) {
								intStackPointer -= 4;
								int keyType = ScriptRuntime.lengths[intStackPointer];
								int valueType = ScriptRuntime.lengths[intStackPointer + 1];
								int enumId = ScriptRuntime.lengths[intStackPointer + 2];
								int key = ScriptRuntime.lengths[intStackPointer + 3];
								EnumDefinition definition = EnumLoader.getDefinition(enumId);
								if (definition.openChar == keyType && definition.closeChar == valueType) {
									for (int entryIdx = 0; entryIdx < definition.level * 928089439; ++entryIdx) {
										if (definition.indices[entryIdx] == key) {
											if (valueType == 115) {
												ScriptRuntime.names[stringStackPointer++] = definition.names[entryIdx];
											} else {
												ScriptRuntime.lengths[intStackPointer++] = definition.values[entryIdx];
											}

											definition = null;
											break;
										}
									}

									if (definition != null) {
										if (valueType == 115) {
											ScriptRuntime.names[stringStackPointer++] = definition.label;
											continue;
										}
										ScriptRuntime.lengths[intStackPointer++] = definition.flags * -1308295737;
									}
									continue;
								}
								if (valueType == 115) {
									ScriptRuntime.names[stringStackPointer++] = "null";
									continue;
								}
								ScriptRuntime.lengths[intStackPointer++] = 0;
								continue;
							}
						} else if (opcode < 3700) {
							if (opcode == 3600) {
								if (GameApplet.friendListState * -2040339769 == 0) {
									ScriptRuntime.lengths[intStackPointer++] = -2;
									continue;
								}
								if (GameApplet.friendListState * -2040339769 == 1) {
									ScriptRuntime.lengths[intStackPointer++] = -1;
									continue;
								}
								ScriptRuntime.lengths[intStackPointer++] = GameApplet.friendsCount * 389772333;
								continue;
							}
							if (opcode == 3601) {
								--intStackPointer;
								int friendIdx = ScriptRuntime.lengths[intStackPointer];
								if (GameApplet.friendListState * -2040339769 == 2 && friendIdx < GameApplet.friendsCount * 389772333) {
									ScriptRuntime.names[stringStackPointer++] = GameApplet.clientCommands[friendIdx].name;
									ScriptRuntime.names[stringStackPointer++] = GameApplet.clientCommands[friendIdx].label;
									continue;
								}
								ScriptRuntime.names[stringStackPointer++] = "";
								ScriptRuntime.names[stringStackPointer++] = "";
								continue;
							}
							if (opcode == 3602) {
								--intStackPointer;
								int friendIdx = ScriptRuntime.lengths[intStackPointer];
								if (GameApplet.friendListState * -2040339769 == 2 && friendIdx < GameApplet.friendsCount * 389772333) {
									ScriptRuntime.lengths[intStackPointer++] = GameApplet.clientCommands[friendIdx].count * -261257351;
									continue;
								}
								ScriptRuntime.lengths[intStackPointer++] = 0;
								continue;
							}
							if (opcode == 3603) {
								--intStackPointer;
								int friendIdx = ScriptRuntime.lengths[intStackPointer];
								if (GameApplet.friendListState * -2040339769 == 2 && friendIdx < GameApplet.friendsCount * 389772333) {
									ScriptRuntime.lengths[intStackPointer++] = GameApplet.clientCommands[friendIdx].index * -366907351;
									continue;
								}
								ScriptRuntime.lengths[intStackPointer++] = 0;
								continue;
							}
							if (opcode == 3604) {
								--stringStackPointer;
								String name = ScriptRuntime.names[stringStackPointer];
								--intStackPointer;
								NameEntry.addEntry(name, ScriptRuntime.lengths[intStackPointer]);
								continue;
							}
							if (opcode == 3605) {
								--stringStackPointer;
								String name = ScriptRuntime.names[stringStackPointer];
								BitBuffer.sendPrivateMessage(name);
								continue;
							}
							if (opcode == 3606) {
								--stringStackPointer;
								String name = ScriptRuntime.names[stringStackPointer];
								WorldUtil.sendChatLine(name);
								continue;
							}
							if (opcode == 3607) {
								--stringStackPointer;
								String name = ScriptRuntime.names[stringStackPointer];
								UrlRequest.addFriend(name);
								continue;
							}
							if (opcode == 3608) {
								--stringStackPointer;
								String name = ScriptRuntime.names[stringStackPointer];
								ClientUtils.removeEntry(name);
								continue;
							}
							if (opcode == 3609) {
								--stringStackPointer;
								String name = ScriptRuntime.names[stringStackPointer];
								Priority[] presets = ObjectDefinition.getPresetOps();

								for (int presetIdx = 0; presetIdx < 11; ++presetIdx) {
									Priority preset = presets[presetIdx];
									if (preset.index * 1684664313 != -1 && name.startsWith(WorldUtil.imgTag(preset.index * 1684664313))) {
										name = name.substring(6 + Integer.toString(preset.index * 1684664313).length());
										break;
									}
								}

								ScriptRuntime.lengths[intStackPointer++] = ClientUtils.isFriend(name) ? 1 : 0;
								continue;
							}
							if (opcode == 3611) {
								if (GameApplet.clanName == null) {
									ScriptRuntime.names[stringStackPointer++] = "";
									continue;
								}
								String[] stringStack = ScriptRuntime.names;
								int resultIdx = stringStackPointer++;
								String playerName = GameApplet.clanName;
								long nameHash = 0L;
								int length = playerName.length();
								for (int charIdx = 0; charIdx < length; charIdx++) {
									nameHash *= 37L;
									char ch = playerName.charAt(charIdx);
									if (ch >= 'A' && ch <= 'Z') {
										nameHash += (long) (ch + 1 - 65);
									} else if (ch >= 'a' && ch <= 'z') {
										nameHash += (long) (ch + 1 - 97);
									} else if (ch >= '0' && ch <= '9') {
										nameHash += (long) (ch + 27 - 48);
									}
									if (nameHash >= 177917621779460413L) {
										break;
									}
								}
								// Strip trailing padding
								while (nameHash % 37L == 0L && nameHash != 0L) {
									nameHash /= 37L;
								}
								String displayName = NameCodec.longToName(nameHash);
								if (displayName == null) {
									displayName = "";
								}
								stringStack[resultIdx] = displayName;
								continue;
							}
							if (opcode == 3612) {
								if (GameApplet.clanName != null) {
									ScriptRuntime.lengths[intStackPointer++] = PlayerName.clanMemberCount * -1787316275;
									continue;
								}
								ScriptRuntime.lengths[intStackPointer++] = 0;
								continue;
							}
							if (opcode == 3613) {
								--intStackPointer;
								int entryIdx = ScriptRuntime.lengths[intStackPointer];
								if (GameApplet.clanName != null && entryIdx < PlayerName.clanMemberCount * -1787316275) {
									ScriptRuntime.names[stringStackPointer++] = WorldUtil.clanMembers[entryIdx].name;
									continue;
								}
								ScriptRuntime.names[stringStackPointer++] = "";
								continue;
							}
							if (opcode == 3614) {
								--intStackPointer;
								int entryIdx = ScriptRuntime.lengths[intStackPointer];
								if (GameApplet.clanName != null && entryIdx < PlayerName.clanMemberCount * -1787316275) {
									ScriptRuntime.lengths[intStackPointer++] = WorldUtil.clanMembers[entryIdx].world * -206755573;
									continue;
								}
								ScriptRuntime.lengths[intStackPointer++] = 0;
								continue;
							}
							if (opcode == 3615) {
								--intStackPointer;
								int entryIdx = ScriptRuntime.lengths[intStackPointer];
								if (GameApplet.clanName != null && entryIdx < PlayerName.clanMemberCount * -1787316275) {
									ScriptRuntime.lengths[intStackPointer++] = WorldUtil.clanMembers[entryIdx].rank;
									continue;
								}
								ScriptRuntime.lengths[intStackPointer++] = 0;
								continue;
							}
							if (opcode == 3616) {
								ScriptRuntime.lengths[intStackPointer++] = ClanMember.kickRank;
								continue;
							}
							if (opcode == 3617) {
								--stringStackPointer;
								String name = ScriptRuntime.names[stringStackPointer];
								if (WorldUtil.clanMembers != null) {
									Client.outBuffer.writeOpcode(244);
									GameApplet.outBuffer.putByte(WorldUtil.encodedLength(name));
									Client.outBuffer.putString(name);
								}
								continue;
							}
							if (opcode == 3618) {
								ScriptRuntime.lengths[intStackPointer++] = CachedSprite.flags;
								continue;
							}
							if (opcode == 3619) {
								--stringStackPointer;
								String name = ScriptRuntime.names[stringStackPointer];
								if (!name.equals("")) {
									Client.outBuffer.writeOpcode(13);
									GameApplet.outBuffer.putByte(WorldUtil.encodedLength(name));
									Client.outBuffer.putString(name);
								}
								continue;
							}
							if (opcode == 3620) {
								Client.outBuffer.writeOpcode(13);
								Client.outBuffer.putByte(0);
								continue;
							}
							if (opcode == 3621) {
								if (GameApplet.friendListState * -2040339769 == 0) {
									ScriptRuntime.lengths[intStackPointer++] = -1;
									continue;
								}
								ScriptRuntime.lengths[intStackPointer++] = Client.ignoreCount * 601840989;
								continue;
							}
							if (opcode == 3622) {
								--intStackPointer;
								int ignoreIdx = ScriptRuntime.lengths[intStackPointer];
								if (GameApplet.friendListState * -2040339769 != 0 && ignoreIdx < GameApplet.ignoreCount * 601840989) {
									ScriptRuntime.names[stringStackPointer++] = GameApplet.spriteFactories[ignoreIdx].title;
									ScriptRuntime.names[stringStackPointer++] = GameApplet.spriteFactories[ignoreIdx].label;
									continue;
								}
								ScriptRuntime.names[stringStackPointer++] = "";
								ScriptRuntime.names[stringStackPointer++] = "";
								continue;
							}
							if (opcode == 3623) {
								--stringStackPointer;
								String name = ScriptRuntime.names[stringStackPointer];
								if (name.startsWith(WorldUtil.imgTag(0)) || name.startsWith(WorldUtil.imgTag(1))) {
									name = name.substring(7);
								}

								ScriptRuntime.lengths[intStackPointer++] = TextUtil.isReservedName(name) ? 1 : 0;
								continue;
							}
							if (opcode == 3624) {
								--intStackPointer;
								int entryIdx = ScriptRuntime.lengths[intStackPointer];
								if (WorldUtil.clanMembers != null && entryIdx < PlayerName.clanMemberCount * -1787316275
										&& WorldUtil.clanMembers[entryIdx].name.equalsIgnoreCase(Player.localPlayer.displayName)) {
									ScriptRuntime.lengths[intStackPointer++] = 1;
									continue;
								}
								ScriptRuntime.lengths[intStackPointer++] = 0;
								continue;
							}
							if (opcode == 3625) {
								if (GameApplet.friendListName == null) {
									ScriptRuntime.names[stringStackPointer++] = "";
									continue;
								}
								String[] stringStack = ScriptRuntime.names;
								int resultIdx = stringStackPointer++;
								String playerName = GameApplet.friendListName;
								long nameHash = 0L;
								int length = playerName.length();
								for (int charIdx = 0; charIdx < length; charIdx++) {
									nameHash *= 37L;
									char ch = playerName.charAt(charIdx);
									if (ch >= 'A' && ch <= 'Z') {
										nameHash += (long) (ch + 1 - 65);
									} else if (ch >= 'a' && ch <= 'z') {
										nameHash += (long) (ch + 1 - 97);
									} else if (ch >= '0' && ch <= '9') {
										nameHash += (long) (ch + 27 - 48);
									}
									if (nameHash >= 177917621779460413L) {
										break;
									}
								}
								// Strip trailing padding
								while (nameHash % 37L == 0L && nameHash != 0L) {
									nameHash /= 37L;
								}
								String displayName = NameCodec.longToName(nameHash);
								if (displayName == null) {
									displayName = "";
								}
								stringStack[resultIdx] = displayName;
								continue;
							}
						} else if (opcode < 4000) {
							if (opcode == 3903) {
								--intStackPointer;
								int skillIdx = ScriptRuntime.lengths[intStackPointer];
								ScriptRuntime.lengths[intStackPointer++] = GameApplet.containers[skillIdx].isMarked();
								continue;
							}
							if (opcode == 3904) {
								--intStackPointer;
								int skillIdx = ScriptRuntime.lengths[intStackPointer];
								ScriptRuntime.lengths[intStackPointer++] = GameApplet.containers[skillIdx].valueA * -1544986787;
								continue;
							}
							if (opcode == 3905) {
								--intStackPointer;
								int skillIdx = ScriptRuntime.lengths[intStackPointer];
								ScriptRuntime.lengths[intStackPointer++] = GameApplet.containers[skillIdx].valueB * 1903220993;
								continue;
							}
							if (opcode == 3906) {
								--intStackPointer;
								int skillIdx = ScriptRuntime.lengths[intStackPointer];
								ScriptRuntime.lengths[intStackPointer++] = GameApplet.containers[skillIdx].valueC * 122603887;
								continue;
							}
							if (opcode == 3907) {
								--intStackPointer;
								int skillIdx = ScriptRuntime.lengths[intStackPointer];
								ScriptRuntime.lengths[intStackPointer++] = GameApplet.containers[skillIdx].valueD * -543393497;
								continue;
							}
							if (opcode == 3908) {
								--intStackPointer;
								int skillIdx = ScriptRuntime.lengths[intStackPointer];
								ScriptRuntime.lengths[intStackPointer++] = GameApplet.containers[skillIdx].valueE * -53420791;
								continue;
							}
							if (opcode == 3910) {
								--intStackPointer;
								int skillIdx = ScriptRuntime.lengths[intStackPointer];
								int state = GameApplet.containers[skillIdx].getType();
								ScriptRuntime.lengths[intStackPointer++] = state == 0 ? 1 : 0;
								continue;
							}
							if (opcode == 3911) {
								--intStackPointer;
								int skillIdx = ScriptRuntime.lengths[intStackPointer];
								int state = GameApplet.containers[skillIdx].getType();
								ScriptRuntime.lengths[intStackPointer++] = state == 2 ? 1 : 0;
								continue;
							}
							if (opcode == 3912) {
								--intStackPointer;
								int skillIdx = ScriptRuntime.lengths[intStackPointer];
								int state = GameApplet.containers[skillIdx].getType();
								ScriptRuntime.lengths[intStackPointer++] = state == 5 ? 1 : 0;
								continue;
							}
							if (opcode == 3913) {
								--intStackPointer;
								int skillIdx = ScriptRuntime.lengths[intStackPointer];
								int state = GameApplet.containers[skillIdx].getType();
								ScriptRuntime.lengths[intStackPointer++] = state == 1 ? 1 : 0;
								continue;
							}
							if (opcode == 3914) {
								--intStackPointer;
								boolean ascending = ScriptRuntime.lengths[intStackPointer] == 1;
								if (TextUtil.sharedFont != null) {
									SceneHelper.sharedFont.sortElements(ElementList.secondOrder, ascending);
								}
								continue;
							}
							if (opcode == 3915) {
								--intStackPointer;
								boolean ascending = ScriptRuntime.lengths[intStackPointer] == 1;
								if (TextUtil.sharedFont != null) {
									SceneHelper.sharedFont.sortElements(ElementList.firstOrder, ascending);
								}
								continue;
							}
							if (opcode == 3916) {
								intStackPointer -= 2;
								boolean ascending = ScriptRuntime.lengths[intStackPointer] == 1;
								boolean comparatorFlag = ScriptRuntime.lengths[intStackPointer + 1] == 1;
								if (TextUtil.sharedFont != null) {
									TextUtil.sharedFont.sortElements(new SortComparator(comparatorFlag), ascending);
								}
								continue;
							}
							if (opcode == 3917) {
								--intStackPointer;
								boolean ascending = ScriptRuntime.lengths[intStackPointer] == 1;
								if (TextUtil.sharedFont != null) {
									SceneHelper.sharedFont.sortElements(ElementList.defaultOrder, ascending);
								}
								continue;
							}
							if (opcode == 3918) {
								--intStackPointer;
								boolean ascending = ScriptRuntime.lengths[intStackPointer] == 1;
								if (TextUtil.sharedFont != null) {
									SceneHelper.sharedFont.sortElements(ElementList.thirdOrder, ascending);
								}
								continue;
							}
							if (opcode == 3919) {
								ScriptRuntime.lengths[intStackPointer++] =
										TextUtil.sharedFont == null ? 0 : TextUtil.sharedFont.elements.size();
								continue;
							}
							if (opcode == 3920) {
								--intStackPointer;
								int elementIdx = ScriptRuntime.lengths[intStackPointer];
								Frames element = (Frames) TextUtil.sharedFont.elements.get(elementIdx);
								ScriptRuntime.lengths[intStackPointer++] = element.id * 1435047135;
								continue;
							}
							if (opcode == 3921) {
								--intStackPointer;
								int elementIdx = ScriptRuntime.lengths[intStackPointer];
								Frames element = (Frames) TextUtil.sharedFont.elements.get(elementIdx);
								ScriptRuntime.names[stringStackPointer++] = element.getText();
								continue;
							}
							if (opcode == 3922) {
								--intStackPointer;
								int elementIdx = ScriptRuntime.lengths[intStackPointer];
								Frames element = (Frames) TextUtil.sharedFont.elements.get(elementIdx);
								ScriptRuntime.names[stringStackPointer++] = element.getLabel();
								continue;
							}
							if (opcode == 3923) {
								--intStackPointer;
								int elementIdx = ScriptRuntime.lengths[intStackPointer];
								Frames element = (Frames) TextUtil.sharedFont.elements.get(elementIdx);
								long elapsed = SoundResampler.nextTimestamp() - -1497219245063192551L * Timing.lastTime
										- 7457134724198763425L * element.endTime;
								int hours = (int) (elapsed / 3600000L);
								int minutes = (int) ((elapsed - hours * 3600000) / 60000L);
								int seconds = (int) ((elapsed - hours * 3600000 - minutes * 60000) / 1000L);
								String formatted = hours + ":" + minutes / 10 + minutes % 10 + ":" + seconds / 10 + seconds % 10;
								ScriptRuntime.names[stringStackPointer++] = formatted;
								continue;
							}
							if (opcode == 3924) {
								--intStackPointer;
								int elementIdx = ScriptRuntime.lengths[intStackPointer];
								Frames element = (Frames) TextUtil.sharedFont.elements.get(elementIdx);
								ScriptRuntime.lengths[intStackPointer++] = element.time.valueC * 122603887;
								continue;
							}
							if (opcode == 3925) {
								--intStackPointer;
								int elementIdx = ScriptRuntime.lengths[intStackPointer];
								Frames element = (Frames) TextUtil.sharedFont.elements.get(elementIdx);
								ScriptRuntime.lengths[intStackPointer++] = element.time.valueB * 1903220993;
								continue;
							}
							if (opcode == 3926) {
								--intStackPointer;
								int elementIdx = ScriptRuntime.lengths[intStackPointer];
								Frames element = (Frames) TextUtil.sharedFont.elements.get(elementIdx);
								ScriptRuntime.lengths[intStackPointer++] = element.time.valueA * -1544986787;
								continue;
							}
						} else if (opcode < 4100) {
							if (opcode == 4000) {
								intStackPointer -= 2;
								int left = ScriptRuntime.lengths[intStackPointer];
								int right = ScriptRuntime.lengths[intStackPointer + 1];
								ScriptRuntime.lengths[intStackPointer++] = left + right;
								continue;
							}
							if (opcode == 4001) {
								intStackPointer -= 2;
								int left = ScriptRuntime.lengths[intStackPointer];
								int right = ScriptRuntime.lengths[intStackPointer + 1];
								ScriptRuntime.lengths[intStackPointer++] = left - right;
								continue;
							}
							if (opcode == 4002) {
								intStackPointer -= 2;
								int left = ScriptRuntime.lengths[intStackPointer];
								int right = ScriptRuntime.lengths[intStackPointer + 1];
								ScriptRuntime.lengths[intStackPointer++] = left * right;
								continue;
							}
							if (opcode == 4003) {
								intStackPointer -= 2;
								int left = ScriptRuntime.lengths[intStackPointer];
								int right = ScriptRuntime.lengths[intStackPointer + 1];
								ScriptRuntime.lengths[intStackPointer++] = left / right;
								continue;
							}
							if (opcode == 4004) {
								--intStackPointer;
								int bound = ScriptRuntime.lengths[intStackPointer];
								ScriptRuntime.lengths[intStackPointer++] = (int) (Math.random() * bound);
								continue;
							}
							if (opcode == 4005) {
								--intStackPointer;
								int bound = ScriptRuntime.lengths[intStackPointer];
								ScriptRuntime.lengths[intStackPointer++] = (int) (Math.random() * (bound + 1));
								continue;
							}
							if (opcode == 4006) {
								intStackPointer -= 5;
								int fromValue = ScriptRuntime.lengths[intStackPointer];
								int toValue = ScriptRuntime.lengths[intStackPointer + 1];
								int fromPos = ScriptRuntime.lengths[intStackPointer + 2];
								int toPos = ScriptRuntime.lengths[intStackPointer + 3];
								int pos = ScriptRuntime.lengths[intStackPointer + 4];
								ScriptRuntime.lengths[intStackPointer++] = fromValue + (toValue - fromValue) * (pos - fromPos) / (toPos - fromPos);
								continue;
							}
							if (opcode == 4007) {
								intStackPointer -= 2;
								int left = ScriptRuntime.lengths[intStackPointer];
								int right = ScriptRuntime.lengths[intStackPointer + 1];
								ScriptRuntime.lengths[intStackPointer++] = left + right * left / 100;
								continue;
							}
							if (opcode == 4008) {
								intStackPointer -= 2;
								int left = ScriptRuntime.lengths[intStackPointer];
								int right = ScriptRuntime.lengths[intStackPointer + 1];
								ScriptRuntime.lengths[intStackPointer++] = left | 1 << right;
								continue;
							}
							if (opcode == 4009) {
								intStackPointer -= 2;
								int left = ScriptRuntime.lengths[intStackPointer];
								int right = ScriptRuntime.lengths[intStackPointer + 1];
								ScriptRuntime.lengths[intStackPointer++] = left & -1 - (1 << right);
								continue;
							}
							if (opcode == 4010) {
								intStackPointer -= 2;
								int left = ScriptRuntime.lengths[intStackPointer];
								int right = ScriptRuntime.lengths[intStackPointer + 1];
								ScriptRuntime.lengths[intStackPointer++] = (left & 1 << right) != 0 ? 1 : 0;
								continue;
							}
							if (opcode == 4011) {
								intStackPointer -= 2;
								int left = ScriptRuntime.lengths[intStackPointer];
								int right = ScriptRuntime.lengths[intStackPointer + 1];
								ScriptRuntime.lengths[intStackPointer++] = left % right;
								continue;
							}
							if (opcode == 4012) {
								intStackPointer -= 2;
								int left = ScriptRuntime.lengths[intStackPointer];
								int right = ScriptRuntime.lengths[intStackPointer + 1];
								if (left == 0) {
									ScriptRuntime.lengths[intStackPointer++] = 0;
									continue;
								}
								ScriptRuntime.lengths[intStackPointer++] = (int) Math.pow(left, right);
								continue;
							}
							if (opcode == 4013) {
								intStackPointer -= 2;
								int left = ScriptRuntime.lengths[intStackPointer];
								int right = ScriptRuntime.lengths[intStackPointer + 1];
								if (left == 0) {
									ScriptRuntime.lengths[intStackPointer++] = 0;
									continue;
								}
								if (right == 0) {
									ScriptRuntime.lengths[intStackPointer++] = Integer.MAX_VALUE;
									continue;
								}
								ScriptRuntime.lengths[intStackPointer++] = (int) Math.pow(left, 1.0 / right);
								continue;
							}
							if (opcode == 4014) {
								intStackPointer -= 2;
								int left = ScriptRuntime.lengths[intStackPointer];
								int right = ScriptRuntime.lengths[intStackPointer + 1];
								ScriptRuntime.lengths[intStackPointer++] = left & right;
								continue;
							}
							if (opcode == 4015) {
								intStackPointer -= 2;
								int left = ScriptRuntime.lengths[intStackPointer];
								int right = ScriptRuntime.lengths[intStackPointer + 1];
								ScriptRuntime.lengths[intStackPointer++] = left | right;
								continue;
							}
						} else if (opcode < 4200) {
							if (opcode == 4100) {
								--stringStackPointer;
								String text = ScriptRuntime.names[stringStackPointer];
								--intStackPointer;
								int value = ScriptRuntime.lengths[intStackPointer];
								ScriptRuntime.names[stringStackPointer++] = text + value;
								continue;
							}
							if (opcode == 4101) {
								stringStackPointer -= 2;
								String first = ScriptRuntime.names[stringStackPointer];
								String second = ScriptRuntime.names[stringStackPointer + 1];
								ScriptRuntime.names[stringStackPointer++] = first + second;
								continue;
							}
							if (opcode == 4102) {
								--stringStackPointer;
								String text = ScriptRuntime.names[stringStackPointer];
								--intStackPointer;
								int value = ScriptRuntime.lengths[intStackPointer];
								ScriptRuntime.names[stringStackPointer++] = text + IsaacCipher.toSignedString(value, true);
								continue;
							}
							if (opcode == 4103) {
								--stringStackPointer;
								String text = ScriptRuntime.names[stringStackPointer];
								ScriptRuntime.names[stringStackPointer++] = text.toLowerCase();
								continue;
							}
							if (opcode == 4104) {
								--intStackPointer;
								long millis = 86400000L * (ScriptRuntime.lengths[intStackPointer] + 11745L);
								ScriptRuntime.calendar.setTime(new Date(millis));
								int day = ScriptRuntime.calendar.get(5);
								int month = ScriptRuntime.calendar.get(2);
								int year = ScriptRuntime.calendar.get(1);
								ScriptRuntime.names[stringStackPointer++] = day + "-" + ScriptRuntime.monthNames[month] + "-" + year;
								continue;
							}
							if (opcode == 4105) {
								stringStackPointer -= 2;
								String first = ScriptRuntime.names[stringStackPointer];
								String second = ScriptRuntime.names[stringStackPointer + 1];
								if (Player.localPlayer.appearance != null && Player.localPlayer.appearance.members) {
									ScriptRuntime.names[stringStackPointer++] = second;
									continue;
								}
								ScriptRuntime.names[stringStackPointer++] = first;
								continue;
							}
							if (opcode == 4106) {
								--intStackPointer;
								int value = ScriptRuntime.lengths[intStackPointer];
								ScriptRuntime.names[stringStackPointer++] = Integer.toString(value);
								continue;
							}
							if (opcode == 4107) {
								stringStackPointer -= 2;
								int[] intStack = ScriptRuntime.lengths;
								int resultIdx = intStackPointer++;
								String first = ScriptRuntime.names[stringStackPointer];
								String second = ScriptRuntime.names[stringStackPointer + 1];
								int membership = GameApplet.worldSelectLock;
								intStack[resultIdx] = SpriteTable.signum(compareStringsWithLocale(first, second));
								continue;
							}
							if (opcode == 4108) {
								--stringStackPointer;
								String text = ScriptRuntime.names[stringStackPointer];
								intStackPointer -= 2;
								int maxWidth = ScriptRuntime.lengths[intStackPointer];
								int fontId = ScriptRuntime.lengths[intStackPointer + 1];
								byte[] fontData = Resources.fontArchive.getFile(fontId, 0);
								ClippedSprite font = new ClippedSprite(fontData);
								ScriptRuntime.lengths[intStackPointer++] = font.stringWidth(text, maxWidth);
								continue;
							}
							if (opcode == 4109) {
								--stringStackPointer;
								String text = ScriptRuntime.names[stringStackPointer];
								intStackPointer -= 2;
								int maxWidth = ScriptRuntime.lengths[intStackPointer];
								int fontId = ScriptRuntime.lengths[intStackPointer + 1];
								byte[] fontData = Resources.fontArchive.getFile(fontId, 0);
								ClippedSprite font = new ClippedSprite(fontData);
								ScriptRuntime.lengths[intStackPointer++] = font.stringHeight(text, maxWidth);
								continue;
							}
							if (opcode == 4110) {
								stringStackPointer -= 2;
								String first = ScriptRuntime.names[stringStackPointer];
								String second = ScriptRuntime.names[stringStackPointer + 1];
								--intStackPointer;
								if (ScriptRuntime.lengths[intStackPointer] == 1) {
									ScriptRuntime.names[stringStackPointer++] = first;
									continue;
								}
								ScriptRuntime.names[stringStackPointer++] = second;
								continue;
							}
							if (opcode == 4111) {
								--stringStackPointer;
								String text = ScriptRuntime.names[stringStackPointer];
								ScriptRuntime.names[stringStackPointer++] = TextCodec.format(text);
								continue;
							}
							if (opcode == 4112) {
								--stringStackPointer;
								String text = ScriptRuntime.names[stringStackPointer];
								--intStackPointer;
								int value = ScriptRuntime.lengths[intStackPointer];
								ScriptRuntime.names[stringStackPointer++] = text + (char) value;
								continue;
							}
							if (opcode == 4113) {
								--intStackPointer;
								int value = ScriptRuntime.lengths[intStackPointer];
								ScriptRuntime.lengths[intStackPointer++] = Character.isPrintableChar((char) value) ? 1 : 0;
								continue;
							}
							if (opcode == 4114) {
								--intStackPointer;
								int value = ScriptRuntime.lengths[intStackPointer];
								char ch = (char) value;
								boolean alphanumeric = ch >= '0' && ch <= '9' || ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z';
								ScriptRuntime.lengths[intStackPointer++] = alphanumeric ? 1 : 0;
								continue;
							}
							if (opcode == 4115) {
								--intStackPointer;
								int value = ScriptRuntime.lengths[intStackPointer];
								ScriptRuntime.lengths[intStackPointer++] = WorldUtil.isAsciiLetter((char) value) ? 1 : 0;
								continue;
							}
							if (opcode == 4116) {
								--intStackPointer;
								int value = ScriptRuntime.lengths[intStackPointer];
								ScriptRuntime.lengths[intStackPointer++] = WorldUtil.isAsciiDigit((char) value) ? 1 : 0;
								continue;
							}
							if (opcode == 4117) {
								--stringStackPointer;
								String text = ScriptRuntime.names[stringStackPointer];
								if (text != null) {
									ScriptRuntime.lengths[intStackPointer++] = text.length();
									continue;
								}
								ScriptRuntime.lengths[intStackPointer++] = 0;
								continue;
							}
							if (opcode == 4118) {
								--stringStackPointer;
								String text = ScriptRuntime.names[stringStackPointer];
								intStackPointer -= 2;
								int start = ScriptRuntime.lengths[intStackPointer];
								int end = ScriptRuntime.lengths[intStackPointer + 1];
								ScriptRuntime.names[stringStackPointer++] = text.substring(start, end);
								continue;
							}
							if (opcode == 4119) {
								--stringStackPointer;
								String text = ScriptRuntime.names[stringStackPointer];
								StringBuilder builder = new StringBuilder(text.length());
								boolean insideTag = false;

								for (int charIdx = 0; charIdx < text.length(); ++charIdx) {
									char ch = text.charAt(charIdx);
									if (ch == '<') {
										insideTag = true;
									} else if (ch == '>') {
										insideTag = false;
									} else if (!insideTag) {
										builder.append(ch);
									}
								}

								ScriptRuntime.names[stringStackPointer++] = builder.toString();
								continue;
							}
							if (opcode == 4120) {
								--stringStackPointer;
								String text = ScriptRuntime.names[stringStackPointer];
								--intStackPointer;
								int ch = ScriptRuntime.lengths[intStackPointer];
								ScriptRuntime.lengths[intStackPointer++] = text.indexOf(ch);
								continue;
							}
							if (opcode == 4121) {
								stringStackPointer -= 2;
								String text = ScriptRuntime.names[stringStackPointer];
								String search = ScriptRuntime.names[stringStackPointer + 1];
								--intStackPointer;
								int fromIndex = ScriptRuntime.lengths[intStackPointer];
								ScriptRuntime.lengths[intStackPointer++] = text.indexOf(search, fromIndex);
								continue;
							}
						} else if (opcode < 4300) {
							if (opcode == 4200) {
								--intStackPointer;
								int itemId = ScriptRuntime.lengths[intStackPointer];
								ScriptRuntime.names[stringStackPointer++] = Cache.getItem(itemId).name;
								continue;
							}
							if (opcode == 4201) {
								intStackPointer -= 2;
								int itemId = ScriptRuntime.lengths[intStackPointer];
								int actionIdx = ScriptRuntime.lengths[intStackPointer + 1];
								ModelDefinition item = PacketProcessor.loadItemDefinition(itemId);
								if (actionIdx > 0 && actionIdx <= 5 && item.menuActions[actionIdx - 1] != null) {
									ScriptRuntime.names[stringStackPointer++] = item.menuActions[actionIdx - 1];
									continue;
								}
								ScriptRuntime.names[stringStackPointer++] = "";
								continue;
							}
							if (opcode == 4202) {
								intStackPointer -= 2;
								int itemId = ScriptRuntime.lengths[intStackPointer];
								int actionIdx = ScriptRuntime.lengths[intStackPointer + 1];
								ModelDefinition item = PacketProcessor.loadItemDefinition(itemId);
								if (actionIdx > 0 && actionIdx <= 5 && item.menuHotkeys[actionIdx - 1] != null) {
									ScriptRuntime.names[stringStackPointer++] = item.menuHotkeys[actionIdx - 1];
									continue;
								}
								ScriptRuntime.names[stringStackPointer++] = "";
								continue;
							}
							if (opcode == 4203) {
								--intStackPointer;
								int itemId = ScriptRuntime.lengths[intStackPointer];
								ScriptRuntime.lengths[intStackPointer++] = Cache.getItem(itemId).highlightColor * -2063697793;
								continue;
							}
							if (opcode == 4204) {
								--intStackPointer;
								int itemId = ScriptRuntime.lengths[intStackPointer];
								ScriptRuntime.lengths[intStackPointer++] = Cache.getItem(itemId).scaleY * 833352093 == 1 ? 1 : 0;
								continue;
							}
							if (opcode == 4205) {
								--intStackPointer;
								int itemId = ScriptRuntime.lengths[intStackPointer];
								ModelDefinition item = PacketProcessor.loadItemDefinition(itemId);
								if (item.height * -993125921 == -1 && item.width * -1776131735 >= 0) {
									ScriptRuntime.lengths[intStackPointer++] = item.width * -1776131735;
									continue;
								}
								ScriptRuntime.lengths[intStackPointer++] = itemId;
								continue;
							}
							if (opcode == 4206) {
								--intStackPointer;
								int itemId = ScriptRuntime.lengths[intStackPointer];
								ModelDefinition item = PacketProcessor.loadItemDefinition(itemId);
								if (item.height * -993125921 >= 0 && item.width * -1776131735 >= 0) {
									ScriptRuntime.lengths[intStackPointer++] = item.width * -1776131735;
									continue;
								}
								ScriptRuntime.lengths[intStackPointer++] = itemId;
								continue;
							}
							if (opcode == 4207) {
								--intStackPointer;
								int itemId = ScriptRuntime.lengths[intStackPointer];
								ScriptRuntime.lengths[intStackPointer++] = Cache.getItem(itemId).flatShading ? 1 : 0;
								continue;
							}
							if (opcode == 4208) {
								--intStackPointer;
								int itemId = ScriptRuntime.lengths[intStackPointer];
								ModelDefinition item = PacketProcessor.loadItemDefinition(itemId);
								if (item.lastFrameKey == -1 && item.lastModelKey >= 0) {
									ScriptRuntime.lengths[intStackPointer++] = item.lastModelKey;
									continue;
								}
								ScriptRuntime.lengths[intStackPointer++] = itemId;
								continue;
							}
							if (opcode == 4209) {
								--intStackPointer;
								int itemId = ScriptRuntime.lengths[intStackPointer];
								ModelDefinition item = PacketProcessor.loadItemDefinition(itemId);
								if (item.lastFrameKey >= 0 && item.lastModelKey >= 0) {
									ScriptRuntime.lengths[intStackPointer++] = item.lastModelKey;
									continue;
								}
								ScriptRuntime.lengths[intStackPointer++] = itemId;
								continue;
							}
							if (opcode == 4210) {
								--stringStackPointer;
								String query = ScriptRuntime.names[stringStackPointer];
								--intStackPointer;
								int flag = ScriptRuntime.lengths[intStackPointer];
								boolean filtered = flag == 1;
								String lowerQuery = query.toLowerCase();
								short[] results = new short[16];
								int resultCount = 0;
								int itemId = 0;

								while (true) {
									if (itemId < ModelDefinition.counter * -2017913323) {
										ModelDefinition item = PacketProcessor.loadItemDefinition(itemId);
										if ((!filtered || item.hasFaceDirections) && item.height * -993125921 == -1
												&& item.name.toLowerCase().indexOf(lowerQuery) != -1) {
											// Too many matches: drop the result list
											if (resultCount >= 250) {
												SceneState.cachedCount = -605945049;
												ItemSearch.dataTable = null;
												break;
											}

											if (resultCount >= results.length) {
												short[] grown = new short[results.length << 1];

												for (int copyIdx = 0; copyIdx < resultCount; ++copyIdx) {
													grown[copyIdx] = results[copyIdx];
												}

												results = grown;
											}

											results[resultCount++] = (short) itemId;
										}
										itemId++;
										continue;
									}

									ItemSearch.dataTable = results;
									SearchCursor.cursor = 0;
									String[] resultNames = new String[(SceneState.cachedCount = resultCount * 605945049) * -257244311];

									for (int resultIdx = 0; resultIdx < SceneState.cachedCount * -257244311; ++resultIdx) {
										resultNames[resultIdx] = Cache.getItem(results[resultIdx]).name;
									}

									BlockDecoder.sortByKeys(resultNames, ItemSearch.dataTable);
									break;
								}

								ScriptRuntime.lengths[intStackPointer++] = SceneState.cachedCount * -257244311;
								continue;
							}
							if (opcode == 4211) {
								if (ItemSearch.dataTable != null && ItemSearch.cursor * 1745502185 < DataLoader.cachedCount * -257244311) {
									ScriptRuntime.lengths[intStackPointer++] = ItemSearch.dataTable[(SearchCursor.cursor += 488409177)
											* 1745502185 - 1] & 0xffff;
									continue;
								}
								ScriptRuntime.lengths[intStackPointer++] = -1;
								continue;
							}
							if (opcode == 4212) {
								SearchCursor.cursor = 0;
								continue;
							}
						} else if (opcode < 5100) {
							if (opcode == 5000) {
								ScriptRuntime.lengths[intStackPointer++] = GameApplet.publicChatMode * 500271761;
								continue;
							}
							if (opcode == 5001) {
								intStackPointer -= 3;
								GameApplet.publicChatMode = ScriptRuntime.lengths[intStackPointer] * -1443662223;
								if ((PacketBuffer.writer = Projectile.findByType(ScriptRuntime.lengths[intStackPointer + 1])) == null) {
									PacketBuffer.writer = PrivateChatMode.FIRST;
								}

								GameApplet.tradeMode = ScriptRuntime.lengths[intStackPointer + 2] * 1525861331;
								Client.outBuffer.writeOpcode(49);
								GameApplet.outBuffer.putByte(GameApplet.publicChatMode * 500271761);
								GameApplet.outBuffer.putByte(PacketBuffer.writer.id * 1330568289);
								GameApplet.outBuffer.putByte(GameApplet.tradeMode * -2025012133);
								continue;
							}
							if (opcode == 5002) {
								--stringStackPointer;
								String name = ScriptRuntime.names[stringStackPointer];
								intStackPointer -= 2;
								int reason = ScriptRuntime.lengths[intStackPointer];
								int flag = ScriptRuntime.lengths[intStackPointer + 1];
								Client.outBuffer.writeOpcode(10);
								GameApplet.outBuffer.putByte(WorldUtil.encodedLength(name) + 2);
								Client.outBuffer.putString(name);
								Client.outBuffer.putByte(reason - 1);
								Client.outBuffer.putByte(flag);
								continue;
							}
							if (opcode == 5003) {
								intStackPointer -= 2;
								SceneTile entry = NpcProtocol.getSubEntry(ScriptRuntime.lengths[intStackPointer],
										ScriptRuntime.lengths[intStackPointer + 1]);
								if (entry != null) {
									ScriptRuntime.lengths[intStackPointer++] = entry.uid * 870241633;
									ScriptRuntime.lengths[intStackPointer++] = entry.plane * 1200897509;
									ScriptRuntime.names[stringStackPointer++] = entry.name != null ? entry.name : "";
									ScriptRuntime.names[stringStackPointer++] = entry.owner != null ? entry.owner : "";
									ScriptRuntime.names[stringStackPointer++] = entry.label != null ? entry.label : "";
									continue;
								}
								ScriptRuntime.lengths[intStackPointer++] = -1;
								ScriptRuntime.lengths[intStackPointer++] = 0;
								ScriptRuntime.names[stringStackPointer++] = "";
								ScriptRuntime.names[stringStackPointer++] = "";
								ScriptRuntime.names[stringStackPointer++] = "";
								continue;
							}
							if (opcode == 5004) {
								--intStackPointer;
								int key = ScriptRuntime.lengths[intStackPointer];
								SceneTile entry = (SceneTile) PacketProcessor.objectCache.get(key);
								if (entry != null) {
									ScriptRuntime.lengths[intStackPointer++] = entry.index * -2055125065;
									ScriptRuntime.lengths[intStackPointer++] = entry.plane * 1200897509;
									ScriptRuntime.names[stringStackPointer++] = entry.name != null ? entry.name : "";
									ScriptRuntime.names[stringStackPointer++] = entry.owner != null ? entry.owner : "";
									ScriptRuntime.names[stringStackPointer++] = entry.label != null ? entry.label : "";
									continue;
								}
								ScriptRuntime.lengths[intStackPointer++] = -1;
								ScriptRuntime.lengths[intStackPointer++] = 0;
								ScriptRuntime.names[stringStackPointer++] = "";
								ScriptRuntime.names[stringStackPointer++] = "";
								ScriptRuntime.names[stringStackPointer++] = "";
								continue;
							}
							if (opcode == 5005) {
								if (PacketBuffer.writer == null) {
									ScriptRuntime.lengths[intStackPointer++] = -1;
									continue;
								}
								ScriptRuntime.lengths[intStackPointer++] = PacketBuffer.writer.id * 1330568289;
								continue;
							}
							if (opcode == 5008) {
								--stringStackPointer;
								String message = ScriptRuntime.names[stringStackPointer];
								--intStackPointer;
								int chatType = ScriptRuntime.lengths[intStackPointer];
								String lowerMessage = message.toLowerCase();
								byte colorEffect = 0;
								if (lowerMessage.startsWith(ChatText.primaryTag0)) {
									colorEffect = 0;
									message = message.substring(ChatText.primaryTag0.length());
								} else if (lowerMessage.startsWith(ChatText.primaryTag1)) {
									colorEffect = 1;
									message = message.substring(ChatText.primaryTag1.length());
								} else if (lowerMessage.startsWith(ChatText.primaryTag2)) {
									colorEffect = 2;
									message = message.substring(ChatText.primaryTag2.length());
								} else if (lowerMessage.startsWith(ChatText.primaryTag3)) {
									colorEffect = 3;
									message = message.substring(ChatText.primaryTag3.length());
								} else if (lowerMessage.startsWith(ChatText.primaryTag4)) {
									colorEffect = 4;
									message = message.substring(ChatText.primaryTag4.length());
								} else if (lowerMessage.startsWith(ChatText.primaryTag5)) {
									colorEffect = 5;
									message = message.substring(ChatText.primaryTag5.length());
								} else if (lowerMessage.startsWith(ChatText.primaryTag6)) {
									colorEffect = 6;
									message = message.substring(ChatText.primaryTag6.length());
								} else if (lowerMessage.startsWith(ChatText.primaryTag7)) {
									colorEffect = 7;
									message = message.substring(ChatText.primaryTag7.length());
								} else if (lowerMessage.startsWith(ChatText.primaryTag8)) {
									colorEffect = 8;
									message = message.substring(ChatText.primaryTag8.length());
								} else if (lowerMessage.startsWith(ChatText.primaryTag9)) {
									colorEffect = 9;
									message = message.substring(ChatText.primaryTag9.length());
								} else if (lowerMessage.startsWith(ChatText.primaryTag10)) {
									colorEffect = 10;
									message = message.substring(ChatText.primaryTag10.length());
								} else if (lowerMessage.startsWith(ChatText.primaryTag11)) {
									colorEffect = 11;
									message = message.substring(ChatText.primaryTag11.length());
								} else if (GameApplet.worldSelectLock * 1017874057 != 0) {
									if (lowerMessage.startsWith(ChatText.secondaryTag0)) {
										colorEffect = 0;
										message = message.substring(ChatText.secondaryTag0.length());
									} else if (lowerMessage.startsWith(ChatText.secondaryTag1)) {
										colorEffect = 1;
										message = message.substring(ChatText.secondaryTag1.length());
									} else if (lowerMessage.startsWith(ChatText.secondaryTag2)) {
										colorEffect = 2;
										message = message.substring(ChatText.secondaryTag2.length());
									} else if (lowerMessage.startsWith(ChatText.secondaryTag3)) {
										colorEffect = 3;
										message = message.substring(ChatText.secondaryTag3.length());
									} else if (lowerMessage.startsWith(ChatText.secondaryTag4)) {
										colorEffect = 4;
										message = message.substring(ChatText.secondaryTag4.length());
									} else if (lowerMessage.startsWith(ChatText.secondaryTag5)) {
										colorEffect = 5;
										message = message.substring(ChatText.secondaryTag5.length());
									} else if (lowerMessage.startsWith(ChatText.secondaryTag6)) {
										colorEffect = 6;
										message = message.substring(ChatText.secondaryTag6.length());
									} else if (lowerMessage.startsWith(ChatText.secondaryTag7)) {
										colorEffect = 7;
										message = message.substring(ChatText.secondaryTag7.length());
									} else if (lowerMessage.startsWith(ChatText.secondaryTag8)) {
										colorEffect = 8;
										message = message.substring(ChatText.secondaryTag8.length());
									} else if (lowerMessage.startsWith(ChatText.secondaryTag9)) {
										colorEffect = 9;
										message = message.substring(ChatText.secondaryTag9.length());
									} else if (lowerMessage.startsWith(ChatText.secondaryTag10)) {
										colorEffect = 10;
										message = message.substring(ChatText.secondaryTag10.length());
									} else if (lowerMessage.startsWith(ChatText.secondaryTag11)) {
										colorEffect = 11;
										message = message.substring(ChatText.secondaryTag11.length());
									}
								}

								String lowerRest = message.toLowerCase();
								byte motionEffect = 0;
								if (lowerRest.startsWith(ChatText.suffixTag0)) {
									motionEffect = 1;
									message = message.substring(ChatText.suffixTag0.length());
								} else if (lowerRest.startsWith(ChatText.suffixTag1)) {
									motionEffect = 2;
									message = message.substring(ChatText.suffixTag1.length());
								} else if (lowerRest.startsWith(ChatText.suffixTag2)) {
									motionEffect = 3;
									message = message.substring(ChatText.suffixTag2.length());
								} else if (lowerRest.startsWith(ChatText.suffixTag3)) {
									motionEffect = 4;
									message = message.substring(ChatText.suffixTag3.length());
								} else if (lowerRest.startsWith(ChatText.suffixTag4)) {
									motionEffect = 5;
									message = message.substring(ChatText.suffixTag4.length());
								} else if (GameApplet.worldSelectLock * 1017874057 != 0) {
									if (lowerRest.startsWith(ChatText.altSuffixTag0)) {
										motionEffect = 1;
										message = message.substring(ChatText.altSuffixTag0.length());
									} else if (lowerRest.startsWith(ChatText.altSuffixTag1)) {
										motionEffect = 2;
										message = message.substring(ChatText.altSuffixTag1.length());
									} else if (lowerRest.startsWith(ChatText.altSuffixTag2)) {
										motionEffect = 3;
										message = message.substring(ChatText.altSuffixTag2.length());
									} else if (lowerRest.startsWith(ChatText.altSuffixTag3)) {
										motionEffect = 4;
										message = message.substring(ChatText.altSuffixTag3.length());
									} else if (lowerRest.startsWith(ChatText.altSuffixTag4)) {
										motionEffect = 5;
										message = message.substring(ChatText.altSuffixTag4.length());
									}
								}

								Client.outBuffer.writeOpcode(210);
								Client.outBuffer.putByte(0);
								int packetStart = Client.outBuffer.offset * 1736753585;
								Client.outBuffer.putByte(chatType);
								Client.outBuffer.putByte(colorEffect);
								Client.outBuffer.putByte(motionEffect);
								PacketBuffer buffer = Client.outBuffer;
								// Encode the text as CP-1252 bytes, unknown characters become '?'
								int length = message.length();
								byte[] encoded = new byte[length];
								for (int charIdx = 0; charIdx < length; charIdx++) {
									char ch = message.charAt(charIdx);
									if (ch > '\0' && ch < '\u0080' || ch >= '\u00a0' && ch <= '\u00ff') {
										encoded[charIdx] = (byte) ch;
									} else if (ch == '\u20ac') {
										encoded[charIdx] = -128;
									} else if (ch == '\u201a') {
										encoded[charIdx] = -126;
									} else if (ch == '\u0192') {
										encoded[charIdx] = -125;
									} else if (ch == '\u201e') {
										encoded[charIdx] = -124;
									} else if (ch == '\u2026') {
										encoded[charIdx] = -123;
									} else if (ch == '\u2020') {
										encoded[charIdx] = -122;
									} else if (ch == '\u2021') {
										encoded[charIdx] = -121;
									} else if (ch == '\u02c6') {
										encoded[charIdx] = -120;
									} else if (ch == '\u2030') {
										encoded[charIdx] = -119;
									} else if (ch == '\u0160') {
										encoded[charIdx] = -118;
									} else if (ch == '\u2039') {
										encoded[charIdx] = -117;
									} else if (ch == '\u0152') {
										encoded[charIdx] = -116;
									} else if (ch == '\u017d') {
										encoded[charIdx] = -114;
									} else if (ch == '\u2018') {
										encoded[charIdx] = -111;
									} else if (ch == '\u2019') {
										encoded[charIdx] = -110;
									} else if (ch == '\u201c') {
										encoded[charIdx] = -109;
									} else if (ch == '\u201d') {
										encoded[charIdx] = -108;
									} else if (ch == '\u2022') {
										encoded[charIdx] = -107;
									} else if (ch == '\u2013') {
										encoded[charIdx] = -106;
									} else if (ch == '\u2014') {
										encoded[charIdx] = -105;
									} else if (ch == '\u02dc') {
										encoded[charIdx] = -104;
									} else if (ch == '\u2122') {
										encoded[charIdx] = -103;
									} else if (ch == '\u0161') {
										encoded[charIdx] = -102;
									} else if (ch == '\u203a') {
										encoded[charIdx] = -101;
									} else if (ch == '\u0153') {
										encoded[charIdx] = -100;
									} else if (ch == '\u017e') {
										encoded[charIdx] = -98;
									} else if (ch == '\u0178') {
										encoded[charIdx] = -97;
									} else {
										encoded[charIdx] = 63;
									}
								}
								buffer.putSmart(encoded.length);
								buffer.offset += WorldUtil.huffman.encode(encoded, 0, encoded.length,
										buffer.data, buffer.offset * 1736753585) * 1303963473;
								Client.outBuffer.putByteAt(Client.outBuffer.offset * 1736753585 - packetStart);
								continue;
							}
							if (opcode == 5009) {
								stringStackPointer -= 2;
								String recipient = ScriptRuntime.names[stringStackPointer];
								String message = ScriptRuntime.names[stringStackPointer + 1];
								Client.outBuffer.writeOpcode(57);
								Client.outBuffer.putShort(0);
								int packetStart = Client.outBuffer.offset * 1736753585;
								Client.outBuffer.putString(recipient);
								PacketBuffer buffer = Client.outBuffer;
								int offsetBefore = buffer.offset;
								// Encode the text as CP-1252 bytes, unknown characters become '?'
								int length = message.length();
								byte[] encoded = new byte[length];
								for (int charIdx = 0; charIdx < length; charIdx++) {
									char ch = message.charAt(charIdx);
									if (ch > '\0' && ch < '\u0080' || ch >= '\u00a0' && ch <= '\u00ff') {
										encoded[charIdx] = (byte) ch;
									} else if (ch == '\u20ac') {
										encoded[charIdx] = -128;
									} else if (ch == '\u201a') {
										encoded[charIdx] = -126;
									} else if (ch == '\u0192') {
										encoded[charIdx] = -125;
									} else if (ch == '\u201e') {
										encoded[charIdx] = -124;
									} else if (ch == '\u2026') {
										encoded[charIdx] = -123;
									} else if (ch == '\u2020') {
										encoded[charIdx] = -122;
									} else if (ch == '\u2021') {
										encoded[charIdx] = -121;
									} else if (ch == '\u02c6') {
										encoded[charIdx] = -120;
									} else if (ch == '\u2030') {
										encoded[charIdx] = -119;
									} else if (ch == '\u0160') {
										encoded[charIdx] = -118;
									} else if (ch == '\u2039') {
										encoded[charIdx] = -117;
									} else if (ch == '\u0152') {
										encoded[charIdx] = -116;
									} else if (ch == '\u017d') {
										encoded[charIdx] = -114;
									} else if (ch == '\u2018') {
										encoded[charIdx] = -111;
									} else if (ch == '\u2019') {
										encoded[charIdx] = -110;
									} else if (ch == '\u201c') {
										encoded[charIdx] = -109;
									} else if (ch == '\u201d') {
										encoded[charIdx] = -108;
									} else if (ch == '\u2022') {
										encoded[charIdx] = -107;
									} else if (ch == '\u2013') {
										encoded[charIdx] = -106;
									} else if (ch == '\u2014') {
										encoded[charIdx] = -105;
									} else if (ch == '\u02dc') {
										encoded[charIdx] = -104;
									} else if (ch == '\u2122') {
										encoded[charIdx] = -103;
									} else if (ch == '\u0161') {
										encoded[charIdx] = -102;
									} else if (ch == '\u203a') {
										encoded[charIdx] = -101;
									} else if (ch == '\u0153') {
										encoded[charIdx] = -100;
									} else if (ch == '\u017e') {
										encoded[charIdx] = -98;
									} else if (ch == '\u0178') {
										encoded[charIdx] = -97;
									} else {
										encoded[charIdx] = 63;
									}
								}
								buffer.putSmart(encoded.length);
								buffer.offset += WorldUtil.huffman.encode(encoded, 0, encoded.length,
										buffer.data, buffer.offset * 1736753585) * 1303963473;
								Client.outBuffer.putShortAt(Client.outBuffer.offset * 1736753585 - packetStart);
								continue;
							}
							if (opcode == 5015) {
								String displayName;
								if (Players.localPlayer != null && Players.localPlayer.displayName != null) {
									displayName = Players.localPlayer.displayName;
								} else {
									displayName = "";
								}

								ScriptRuntime.names[stringStackPointer++] = displayName;
								continue;
							}
							if (opcode == 5016) {
								ScriptRuntime.lengths[intStackPointer++] = GameApplet.tradeMode * -2025012133;
								continue;
							}
							if (opcode == 5017) {
								--intStackPointer;
								int value = ScriptRuntime.lengths[intStackPointer];
								ScriptRuntime.lengths[intStackPointer++] = WorldUtil.messageCount(value);
								continue;
							}
							if (opcode == 5018) {
								--intStackPointer;
								int key = ScriptRuntime.lengths[intStackPointer];
								int[] intStack = ScriptRuntime.lengths;
								int resultIdx = intStackPointer++;
								SceneTile entry = (SceneTile) PacketProcessor.objectCache.get(key);
								int result;
								if (entry == null) {
									result = -1;
								} else if (PacketProcessor.definitionPool.head == entry.prev) {
									result = -1;
								} else {
									result = ((SceneTile) entry.prev).uid * 870241633;
								}

								intStack[resultIdx] = result;
								continue;
							}
							if (opcode == 5019) {
								--intStackPointer;
								int value = ScriptRuntime.lengths[intStackPointer];
								ScriptRuntime.lengths[intStackPointer++] = CameraState.resolveObject(value);
								continue;
							}
							if (opcode == 5020) {
								--stringStackPointer;
								ClientCommands.handleCommand(ScriptRuntime.names[stringStackPointer]);
								continue;
							}
							if (opcode == 5021) {
								--stringStackPointer;
								Client.searchText = ScriptRuntime.names[stringStackPointer].toLowerCase().trim();
								continue;
							}
							if (opcode == 5022) {
								ScriptRuntime.names[stringStackPointer++] = Client.searchText;
								continue;
							}
						}
					}

					if (opcode < 5400) {
						if (opcode == 5306) {
							ScriptRuntime.lengths[intStackPointer++] = MidiSynthesizer.getWindowMode();
							continue;
						}
						if (opcode == 5307) {
							--intStackPointer;
							int mode = ScriptRuntime.lengths[intStackPointer];
							if (mode != 1 && mode != 2) {
								continue;
							}
							GameApplet.resizeDeadline = 0L;
							if (mode >= 2) {
								GameApplet.resizableMode = true;
							} else {
								GameApplet.resizableMode = false;
							}

							ClientWindow.resizeCanvas();
							if (GameApplet.gameState * -684224463 >= 25) {
								Client.outBuffer.writeOpcode(141);
								GameApplet.outBuffer.putByte(MidiSynthesizer.getWindowMode());
								GameApplet.outBuffer.putShort(WidgetLayout.clickCount * 2104430923);
								GameApplet.outBuffer.putShort(HuffmanCodec.activeCount * -1064642111);
							}

							BaseGameApplet.fullRedraw = true;
							continue;
						}
						if (opcode == 5308) {
							ScriptRuntime.lengths[intStackPointer++] = UpdateThread.audioPlayer.defaultFlags * 1158077189;
							continue;
						}
						if (opcode == 5309) {
							--intStackPointer;
							int volume = ScriptRuntime.lengths[intStackPointer];
							if (volume != 1 && volume != 2) {
								continue;
							}
							UpdateThread.audioPlayer.defaultFlags = volume * 1292679629;
							SettingsStore.persistSettings();
							continue;
						}
					}
					if (opcode < 5600) {
						if (opcode == 5504) {
							intStackPointer -= 2;
							int viewX = ScriptRuntime.lengths[intStackPointer];
							int viewY = ScriptRuntime.lengths[intStackPointer + 1];
							if (!GameApplet.cameraLocked) {
								GameApplet.cameraPitch = viewX * -1054721373;
								GameApplet.cameraYaw = viewY * -1768657929;
							}
						}
						if (opcode == 5505) {
							ScriptRuntime.lengths[intStackPointer++] = GameApplet.cameraPitch * 1608861963;
							continue;
						}
						if (opcode == 5506) {
							ScriptRuntime.lengths[intStackPointer++] = GameApplet.cameraYaw * -1072839225;
							continue;
						}
						if (opcode == 5530) {
							--intStackPointer;
							int mode = ScriptRuntime.lengths[intStackPointer];
							if (mode < 0) {
								mode = 0;
							}

							VarpState.mode = mode;
							continue;
						}
						if (opcode == 5531) {
							ScriptRuntime.lengths[intStackPointer++] = VarpState.mode;
						}
						// Every other opcode below 5600 is ignored
						continue;
					}
					if (opcode < 5700 && opcode == 5630) {
						GameApplet.logoutDelay = 1098944898;
						continue;
					}
					if (opcode < 6300) {
						if (opcode == 6200) {
							intStackPointer -= 2;
							if ((GameApplet.fixedZoom = (short) ScriptRuntime.lengths[intStackPointer]) <= 0) {
								GameApplet.fixedZoom = 256;
							}

							if ((GameApplet.defaultZoomHeight = (short) ScriptRuntime.lengths[intStackPointer + 1]) <= 0) {
								GameApplet.defaultZoomHeight = 205;
							}
							continue;
						}
						if (opcode == 6201) {
							intStackPointer -= 2;
							if ((GameApplet.defaultZoomWidth = (short) ScriptRuntime.lengths[intStackPointer]) <= 0) {
								GameApplet.defaultZoomWidth = 256;
							}

							if ((GameApplet.maximumZoomWidth = (short) ScriptRuntime.lengths[intStackPointer + 1]) <= 0) {
								GameApplet.maximumZoomWidth = 320;
							}
							continue;
						}
						if (opcode == 6202) {
							intStackPointer -= 4;
							if ((GameApplet.minimumWidth = (short) ScriptRuntime.lengths[intStackPointer]) <= 0) {
								GameApplet.minimumWidth = 1;
							}

							if ((GameApplet.maximumWidth = (short) ScriptRuntime.lengths[intStackPointer + 1]) <= 0) {
								GameApplet.maximumWidth = 32767;
							} else if (GameApplet.maximumWidth < GameApplet.minimumWidth) {
								GameApplet.maximumWidth = GameApplet.minimumWidth;
							}

							if ((GameApplet.minimumHeight = (short) ScriptRuntime.lengths[intStackPointer + 2]) <= 0) {
								GameApplet.minimumHeight = 1;
							}

							if ((GameApplet.maximumHeight = (short) ScriptRuntime.lengths[intStackPointer + 3]) <= 0) {
								GameApplet.maximumHeight = 32767;
								continue;
							}
							if (GameApplet.maximumHeight < GameApplet.minimumHeight) {
								GameApplet.maximumHeight = GameApplet.minimumHeight;
							}
							continue;
						}
						if (opcode == 6203) {
							if (GameApplet.lastWidget != null) {
								ComponentConfig.layoutViewport(0, 0, GameApplet.lastWidget.cacheStampC * 2096072399, GameApplet.lastWidget.cacheStampD * 539675235, false);
								ScriptRuntime.lengths[intStackPointer++] = GameApplet.viewportWidth * -476732681;
								ScriptRuntime.lengths[intStackPointer++] = GameApplet.viewportHeight * -186527881;
								continue;
							}
							ScriptRuntime.lengths[intStackPointer++] = -1;
							ScriptRuntime.lengths[intStackPointer++] = -1;
							continue;
						}
						if (opcode == 6204) {
							ScriptRuntime.lengths[intStackPointer++] = GameApplet.defaultZoomWidth;
							ScriptRuntime.lengths[intStackPointer++] = GameApplet.maximumZoomWidth;
							continue;
						}
						if (opcode == 6205) {
							ScriptRuntime.lengths[intStackPointer++] = GameApplet.fixedZoom;
							ScriptRuntime.lengths[intStackPointer++] = GameApplet.defaultZoomHeight;
							continue;
						}
					}
					if (opcode < 6600) {
						if (opcode == 6500) {
							ScriptRuntime.lengths[intStackPointer++] = ResourceLoader.openWorldList() ? 1 : 0;
							continue;
						}
						if (opcode == 6501) {
							SortEntry.cursor = 0;
							SortEntry node;
							if (0 * 1421591807 < SortEntry.count * 1121294703) {
								node = PacketHandler.objectNodes[(SortEntry.cursor -= 2002044161) * 1421591807 - 1];
							} else {
								node = null;
							}

							if (node != null) {
								ScriptRuntime.lengths[intStackPointer++] = node.id * 1685233739;
								ScriptRuntime.lengths[intStackPointer++] = node.flags * 438674181;
								ScriptRuntime.names[stringStackPointer++] = node.label;
								ScriptRuntime.lengths[intStackPointer++] = node.location * -1139554955;
								ScriptRuntime.lengths[intStackPointer++] = node.population * 1599434219;
								ScriptRuntime.names[stringStackPointer++] = node.host;
								continue;
							}
							ScriptRuntime.lengths[intStackPointer++] = -1;
							ScriptRuntime.lengths[intStackPointer++] = 0;
							ScriptRuntime.names[stringStackPointer++] = "";
							ScriptRuntime.lengths[intStackPointer++] = 0;
							ScriptRuntime.lengths[intStackPointer++] = 0;
							ScriptRuntime.names[stringStackPointer++] = "";
							continue;
						}
						if (opcode == 6502) {
							SortEntry node;
							if (SortEntry.cursor * 1421591807 < SortEntry.count * 1121294703) {
								node = PacketHandler.objectNodes[(SortEntry.cursor -= 2002044161) * 1421591807 - 1];
							} else {
								node = null;
							}

							if (node != null) {
								ScriptRuntime.lengths[intStackPointer++] = node.id * 1685233739;
								ScriptRuntime.lengths[intStackPointer++] = node.flags * 438674181;
								ScriptRuntime.names[stringStackPointer++] = node.label;
								ScriptRuntime.lengths[intStackPointer++] = node.location * -1139554955;
								ScriptRuntime.lengths[intStackPointer++] = node.population * 1599434219;
								ScriptRuntime.names[stringStackPointer++] = node.host;
								continue;
							}
							ScriptRuntime.lengths[intStackPointer++] = -1;
							ScriptRuntime.lengths[intStackPointer++] = 0;
							ScriptRuntime.names[stringStackPointer++] = "";
							ScriptRuntime.lengths[intStackPointer++] = 0;
							ScriptRuntime.lengths[intStackPointer++] = 0;
							ScriptRuntime.names[stringStackPointer++] = "";
							continue;
						}
						if (opcode == 6506) {
							--intStackPointer;
							int nodeId = ScriptRuntime.lengths[intStackPointer];
							SortEntry node = null;

							for (int nodeIdx = 0; nodeIdx < SortEntry.count * 1121294703; nodeIdx++) {
								if (nodeId == PacketHandler.objectNodes[nodeIdx].id * 1685233739) {
									node = PacketHandler.objectNodes[nodeIdx];
									break;
								}
							}

							if (node != null) {
								ScriptRuntime.lengths[intStackPointer++] = node.id * 1685233739;
								ScriptRuntime.lengths[intStackPointer++] = node.flags * 438674181;
								ScriptRuntime.names[stringStackPointer++] = node.label;
								ScriptRuntime.lengths[intStackPointer++] = node.location * -1139554955;
								ScriptRuntime.lengths[intStackPointer++] = node.population * 1599434219;
								ScriptRuntime.names[stringStackPointer++] = node.host;
								continue;
							}
							ScriptRuntime.lengths[intStackPointer++] = -1;
							ScriptRuntime.lengths[intStackPointer++] = 0;
							ScriptRuntime.names[stringStackPointer++] = "";
							ScriptRuntime.lengths[intStackPointer++] = 0;
							ScriptRuntime.lengths[intStackPointer++] = 0;
							ScriptRuntime.names[stringStackPointer++] = "";
							continue;
						}
						if (opcode == 6507) {
							intStackPointer -= 4;
							Model3.sortObjectNodes(ScriptRuntime.lengths[intStackPointer], ScriptRuntime.lengths[intStackPointer + 1] == 1,
									ScriptRuntime.lengths[intStackPointer + 2], ScriptRuntime.lengths[intStackPointer + 3] == 1);
							continue;
						}
						if (opcode == 6511) {
							--intStackPointer;
							int nodeIdx = ScriptRuntime.lengths[intStackPointer];
							if (nodeIdx >= 0 && nodeIdx < SortEntry.count * 1121294703) {
								SortEntry node = PacketHandler.objectNodes[nodeIdx];
								ScriptRuntime.lengths[intStackPointer++] = node.id * 1685233739;
								ScriptRuntime.lengths[intStackPointer++] = node.flags * 438674181;
								ScriptRuntime.names[stringStackPointer++] = node.label;
								ScriptRuntime.lengths[intStackPointer++] = node.location * -1139554955;
								ScriptRuntime.lengths[intStackPointer++] = node.population * 1599434219;
								ScriptRuntime.names[stringStackPointer++] = node.host;
								continue;
							}
							ScriptRuntime.lengths[intStackPointer++] = -1;
							ScriptRuntime.lengths[intStackPointer++] = 0;
							ScriptRuntime.names[stringStackPointer++] = "";
							ScriptRuntime.lengths[intStackPointer++] = 0;
							ScriptRuntime.lengths[intStackPointer++] = 0;
							ScriptRuntime.names[stringStackPointer++] = "";
							continue;
						}
					}
					throw new IllegalStateException("unknown opcode " + opcode);
				}
			} catch (Exception exception) {
				StringBuilder trace = new StringBuilder(30);
				trace.append(script.stageName).append(" ");

				for (int frameIdx = ScriptRuntime.count * 569712483 - 1; frameIdx >= 0; --frameIdx) {
					trace.append(ScriptRuntime.handlers[frameIdx].script.stageName)
							.append(" ");
				}

				trace.append(-1);
				InputSource.reportError(trace.toString(), exception);
				return;
			}

		}
	}

	/**
	 * Compares two strings ignoring case first, then by length, then case-sensitively.
	 */
	static int compareStringsWithLocale(String first, String second) {
		int lenA = first.length();
		int lenB = second.length();
		int idxA = 0;
		int idxB = 0;
		char lastA = '\u0000';
		char lastB = '\u0000';

		while (true) {
			if (idxA - lastA >= lenA && idxB - lastB >= lenB) {
				int minLength = Math.min(lenA, lenB);

				for (int charIdx = 0; charIdx < minLength; ++charIdx) {
					char charA = first.charAt(charIdx);
					char charB = second.charAt(charIdx);
					if (charB != charA && Character.toUpperCase(charA) != Character.toUpperCase(charB)) {
						char lowerA = Character.toLowerCase(charA);
						char lowerB = Character.toLowerCase(charB);
						if (lowerA != lowerB) {
							return NameCodec.charToIndex(lowerA) - NameCodec.charToIndex(lowerB);
						}
					}
				}

				int lengthDiff = lenA - lenB;
				if (lengthDiff == 0) {
					for (int charIdx = 0; charIdx < minLength; ++charIdx) {
						char charA = first.charAt(charIdx);
						char charB = second.charAt(charIdx);
						if (charA != charB) {
							return NameCodec.charToIndex(charA) - NameCodec.charToIndex(charB);
						}
					}

					return 0;
				}

				return lengthDiff;
			}

			if (idxA - lastA >= lenA) {
				return -1;
			}

			if (idxB - lastB >= lenB) {
				return 1;
			}

			char currentA;
			if (lastA != 0) {
				currentA = lastA;
			} else {
				currentA = first.charAt(idxA++);
			}

			char currentB;
			if (lastB != 0) {
				currentB = lastB;
			} else {
				currentB = second.charAt(idxB++);
			}

			lastA = CharMapping.trailingChar(currentA);
			lastB = CharMapping.trailingChar(currentB);
			char foldedA = WorldUtil.normalizeChar(currentA);
			char foldedB = WorldUtil.normalizeChar(currentB);
			if (foldedA == foldedB || Character.toUpperCase(foldedA) == Character.toUpperCase(foldedB)) {
				continue;
			}

			char lowerA = Character.toLowerCase(foldedA);
			char lowerB = Character.toLowerCase(foldedB);
			if (lowerB != lowerA) {
				return NameCodec.charToIndex(lowerA) - NameCodec.charToIndex(lowerB);
			}
		}
	}

	static Archive currentScript;

	static boolean active;

	static int scriptCount;

	public static Map scriptCache = new HashMap<>();
}
