/**
 * Keeps a block of decoder working state in plain fields and fixed-size arrays, plus two static
 * helpers that use none of it. evaluateOpcodes runs one integer script stored in an
 * ObjectDefinition, reads game values through static fields of other classes, and folds each value
 * into a running total. sortByKeys passes a key array and a parallel short array to SortEntry for
 * sorting over their whole length.
 */
public final class BlockDecoder {
    int blockSize;
    int blockCount;
    int originalPointer;
    int symbolCount;
    int alphabetSize;
    byte selector;
    int bitBuffer;
    int bitCount;
    int lastByte;
    int runCount;
    byte[] tableData;
    int outputLength;
    int outputIndex;
    int groupIndex;
    int groupPos;
    byte[] selectorBuffer;
    int inputPos = 0;
    int outputPos = 0;
    int[] symbolMap = new int[256];
    int[] cumulativeFreq = new int[257];
    boolean[] inUse = new boolean[256];
    boolean[] inUseGroups = new boolean[16];
    byte[] seqToUnseq = new byte[256];
    byte[] mtfBuffer = new byte[4096];
    int[] groupCounts = new int[16];
    byte[] inputBuffer = new byte[18002];
    byte[] tempBuffer = new byte[18002];
    /**
     * codeLengths, limitTable, baseTable and permTable each have six rows of 258 entries, and
     * minLens has one entry per row.
     */
    byte[][] codeLengths = new byte[6][258];
    int[][] limitTable = new int[6][258];
    int[][] baseTable = new int[6][258];
    int[][] permTable = new int[6][258];
    int[] minLens = new int[6];

    // Runs one opcode script of the definition; opcode 0 ends it and 15-17 choose the operator for the next value.
    static final int evaluateOpcodes(ObjectDefinition definition, int index) {
        ObjectDefinition target = definition;

        // A null script table or an index past its end returns -2 before anything runs; any
        // exception while running, such as reading past the end of the script, returns -1 instead.
        if (target.modelTexturesFrom != null && index < target.modelTexturesFrom.length) {
            try {
                int[] opcodes = target.modelTexturesFrom[index];
                int position = 0;
                int result = 0;
                // operator is the pending arithmetic step for the next value: 0 adds, 1 subtracts,
                // 2 divides and 3 multiplies. It starts as addition.
                int operator = 0;

                while (true) {
                    int opcode = opcodes[position++];
                    int value = 0;
                    int nextOperator = 0;

                    // A pending operator with no value after it is dropped, and result is returned
                    // as it stands.
                    if (opcode == 0) {
                        return result;
                    }

                    if (opcode == 1) {
                        value = GameApplet.skillLevels[opcodes[position++]];
                    }

                    if (opcode == 2) {
                        value = GameApplet.skillBaseLevels[opcodes[position++]];
                    }

                    if (opcode == 3) {
                        value = GameApplet.skillExperience[opcodes[position++]];
                    }

                    if (opcode == 4) {
                        // The linked id is built from two script words, with the first shifted
                        // into the upper 16 bits: words 1 and 5 give 65541.
                        int linkedId = opcodes[position++] << 16;
                        linkedId += opcodes[position++];
                        ObjectDefinition linked = ObjectDefinitionLoader.lookup(linkedId);
                        int requiredId;

                        // Nothing is summed when the id is -1, or when the item has flatShading
                        // set and members is false; otherwise every tileHeights slot equal to
                        // requiredId + 1 adds its tileHeightsAux value.
                        if ((requiredId = opcodes[position++]) != -1 && (!PacketProcessor.loadItemDefinition(requiredId).flatShading || GameApplet.members)) {
                            for (int slot = 0; slot < linked.tileHeights.length; ++slot) {
                                if (linked.tileHeights[slot] == requiredId + 1) {
                                    value += linked.tileHeightsAux[slot];
                                }
                            }
                        }
                    }

                    if (opcode == 5) {
                        value = VarStore.values[opcodes[position++]];
                    }

                    if (opcode == 6) {
                        value = ExperienceTable.levelPoints[GameApplet.skillBaseLevels[opcodes[position++]] - 1];
                    }

                    if (opcode == 7) {
                        // Integer division truncates: a stored value of 100000 gives 10000000 /
                        // 46875 = 213.
                        value = VarStore.values[opcodes[position++]] * 100 / 46875;
                    }

                    if (opcode == 8) {
                        value = Player.localPlayer.combatLevel * 2145271731;
                    }

                    int number;

                    if (opcode == 9) {
                        // Sums the base levels of those among the first 25 skills whose
                        // validLevels entry is true.
                        for (number = 0; number < 25; ++number) {
                            if (ExperienceTable.validLevels[number]) {
                                value += GameApplet.skillBaseLevels[number];
                            }
                        }
                    }

                    if (opcode == 10) {
                        number = opcodes[position++] << 16;
                        number += opcodes[position++];
                        ObjectDefinition linked = ObjectDefinitionLoader.lookup(number);
                        int requiredId;

                        if ((requiredId = opcodes[position++]) != -1 && (!PacketProcessor.loadItemDefinition(requiredId).flatShading || GameApplet.members)) {
                            for (int slot = 0; slot < linked.tileHeights.length; ++slot) {
                                if (linked.tileHeights[slot] == requiredId + 1) {
                                    // A single match is enough to set 999999999, which formatCount
                                    // prints as "*".
                                    value = 999999999;

                                    break;
                                }
                            }
                        }
                    }

                    if (opcode == 11) {
                        value = GameApplet.runEnergy * 1278004015;
                    }

                    if (opcode == 12) {
                        value = GameApplet.carriedWeight * -1386837203;
                    }

                    if (opcode == 13) {
                        int varValue = VarStore.values[opcodes[position++]];
                        int bit = opcodes[position++];
                        // Tests one bit of the variable: with value 6 and bit 1, 6 & 2 is nonzero,
                        // so the value is 1.
                        value = (varValue & 1 << bit) != 0 ? 1 : 0;
                    }

                    if (opcode == 14) {
                        value = SceneObject2.getTileFlags(opcodes[position++]);
                    }

                    if (opcode == 15) {
                        nextOperator = 1;
                    }

                    if (opcode == 16) {
                        nextOperator = 2;
                    }

                    if (opcode == 17) {
                        nextOperator = 3;
                    }

                    if (opcode == 18) {
                        value = (Player.localPlayer.screenX * -1051150961 >> 7) + ComponentConfig.viewportMode * -1719983039;
                    }

                    if (opcode == 19) {
                        value = (Player.localPlayer.screenY * -844883935 >> 7) + LocalObject.regionBaseY * 803568843;
                    }

                    if (opcode == 20) {
                        value = opcodes[position++];
                    }

                    // Operator opcodes only store nextOperator. Every other opcode applies the
                    // pending operator to its value and then resets it to addition, including
                    // unknown opcodes, which read no operand and give 0.
                    if (nextOperator == 0) {
                        if (operator == 0) {
                            result += value;
                        }

                        if (operator == 1) {
                            result -= value;
                        }

                        // Division by zero is skipped and result stays unchanged. Example: script
                        // 20 5 16 20 2 0 adds 5, selects division, divides by 2 and returns 2.
                        if (operator == 2 && value != 0) {
                            result /= value;
                        }

                        if (operator == 3) {
                            result *= value;
                        }

                        operator = 0;
                    } else {
                        operator = nextOperator;
                    }
                }
            } catch (Exception e) {
                return -1;
            }
        } else {
            return -2;
        }
    }

    /**
     * Sorts over the whole key array as the inclusive range 0 to keys.length - 1, with values
     * passed alongside. An empty array gives an upper bound of -1.
     */
    public static void sortByKeys(String[] keys, short[] values) {
        SortEntry.sortBy(keys, values, 0, keys.length - 1);
    }
}
