/*
 * Holds the state of a four-function calculator that takes one NumberButton at a time through
 * newInput, which dispatches on the button type and returns a Result snapshot. The operand being
 * typed lives in Number, the text of finished operands and operators in sb, and Expression keeps
 * number and operator stacks so multiplication and division bind tighter than addition and
 * subtraction. After each digit currentText is recomputed as a live result. Backspace and
 * setInputBegin both clear and replay characters through newInput(btn, false); in INPUT_BEGING
 * digits and operators are ignored.
 */
package com.ixrivel.travel.summary.exchangerate;

import java.util.Stack;

public class Calculator {
  /**
   * Digits past 9 before the dot or 2 after it are dropped by Number.input; the 1000000000 bound
   * in setInputBegin matches the 9-digit cap.
   */
  private static final int LENGTH_BEFORE_DOT = 9;
  private static final int LENGTH_AFTER_DOT = 2;

  private NumberInputPanel.NumberButton lastOperator;
  private Double currentText = 0d;
  private Expression currentExpression = new Expression();
  private Number currentNumber = new Number();
  /**
   * Text of finished operands and operators, such as "12+"; the operand in progress stays in
   * currentNumber.
   */
  private StringBuffer sb = new StringBuffer();
  private State state = State.BEGINNING;
  private String inputBegingMoney;
  boolean firstNum = true;

  /**
   * 整数超出最大值
   */
  static final int EXCEPTION_OVER_FLOW = 1;

  /**
   * 起始提示
   */
  static final int EXCEPTION_INPUT_BEGINING = 2;

  /**
   * 计算结果默认值
   */
  static final double DEFAULT_RESULT = 100.0;

  Result newInput(NumberInputPanel.NumberButton btn) {
    return newInput(btn, true);
  }

  /**
   * With calcResult false no Result is built and null is returned, which replays use to skip
   * snapshots.
   */
  Result newInput(NumberInputPanel.NumberButton btn, boolean calcResult) {
    int exception = 0;
    switch (btn.getType()) {
      case BACKSPACE : {
        exception = backspace();
        break;
      }
      case CLEAR : {
        clear();
        break;
      }
      case NUMBER : {
        exception = newNumber(btn);
        break;
      }
      case OPERATOR : {
        exception = newOperator(btn);
        break;
      }
    }
    return calcResult ? getResult(exception) : null;
  }




  static class Result {
    public String expression;
    public double currentNum;
    public int currentException;
    public String currentNumString;
  }

  /**
   * Before any input currentNum is 100, and currentNumString is set only while no operator has
   * been typed, so it stays null afterwards.
   */
  private Result getResult(int exception) {
    Result result = new Result();

    if (state == State.INPUT_BEGING) {
      result.expression = "";
      result.currentNum = parseDouble(inputBegingMoney);
      result.currentNumString = inputBegingMoney;
      result.currentException = EXCEPTION_INPUT_BEGINING;
    } else {
      // Expression text appears only once an operator exists: sb "12+" with operand "3" gives
      // "12+3", plain "12" gives "".
      result.expression = sb.length() > 0 ? sb.toString() + currentNumber.toString() : "";
      result.currentNum =
          state == State.BEGINNING ? Calculator.DEFAULT_RESULT : currentText.doubleValue();
      result.currentException = exception;
      if (sb.length() == 0) {
        result.currentNumString = currentNumber.toString();
      }
    }

    return result;
  }

  private double parseDouble(String str) {
    double result = 0;
    try {
      result = Double.parseDouble(str);
    } catch (Exception e) {}
    return result;
  }

  /**
   * Leaves lastOperator and inputBegingMoney as they are; setting BEGINNING also leaves
   * INPUT_BEGING.
   */
  void clear() {
    currentNumber.clear();
    sb = new StringBuffer();
    state = State.BEGINNING;
    currentExpression.clear();
    currentText = 0d;
    firstNum = true;
  }

  private int backspace() {
    if (state == State.INPUT_BEGING) {
      if (inputBegingMoney.length() > 0) {
        inputBegingMoney = inputBegingMoney.substring(0, inputBegingMoney.length() - 1);
      }
      setInputBegin(inputBegingMoney);
    } else {
      // Clears, then replays every character but the last: "12+3" replays "1", "2", "+", leaving
      // sb "12+", state OPERATOR and currentText 12; one character replays nothing.
      String expression = sb.toString() + currentNumber.toString();
      clear();
      int length = expression.length() - 1;
      if (length >= 1) {
        for (int i = 0; i < length; i++) {
          String str = expression.substring(i, i + 1);
          NumberInputPanel.NumberButton btn = strToBtn(str);
          newInput(btn, false);
        }
      }
    }
    return 0;
  }

  /**
   * Falls back to TMP when no button's toString equals the one-character string.
   */
  private NumberInputPanel.NumberButton strToBtn(String str) {
    NumberInputPanel.NumberButton[] values = NumberInputPanel.NumberButton.values();
    int length = values.length;
    NumberInputPanel.NumberButton result;
    for (int i = 0; i < length; i++) {
      result = values[i];
      if (result.toString().equals(str)) {
        return result;
      }
    }
    result = NumberInputPanel.NumberButton.TMP;
    return result;
  }

  /**
   * The cases fall through: OPERATOR first commits the pending operator, BEGINNING and NUMBER then
   * append the digit, and all three end by recomputing currentText.
   */
  private int newNumber(NumberInputPanel.NumberButton btn) {

    switch (state) {
      case INPUT_BEGING :
        break;
      case OPERATOR : {
        // An operator is committed only when the next operand starts, so of consecutive operators
        // only the last, kept in lastOperator, reaches the stack.
        currentExpression.newInput(lastOperator);
      }
      case BEGINNING :
      case NUMBER : {
        state = State.NUMBER;
        currentNumber.input(btn);
      }
      default : {
        currentText = currentExpression.getResult(currentNumber.toDouble());
        break;
      }
    }

    return 0;
  }

  /**
   * In BEGINNING only lastOperator and firstNum change, so sb and the stacks never start with an
   * operator; always returns 0.
   */
  private int newOperator(NumberInputPanel.NumberButton btn) {
    int exception = 0;
    if (state != State.INPUT_BEGING) {
      lastOperator = btn;
      firstNum = false;
      switch (state) {
        case OPERATOR : {
          // 如果是输入连续运算符
          sb = sb.deleteCharAt(sb.length() - 1);
          sb.append(btn.toString());
          break;
        }

        case NUMBER : {
          currentExpression.newInput(currentNumber.toDouble());

          sb.append(currentNumber.toString());
          sb.append(btn.toString());

          currentNumber.clear();
          state = State.OPERATOR;
          break;
        }
      }
    }

    return exception;
  }

  /**
   * Function:用户是否输入过
   */
  public boolean isBeginning() {
    return state == State.BEGINNING;
  }

  private enum State {
    BEGINNING, OPERATOR, NUMBER, INPUT_BEGING
  }

  /**
   * Amounts below 1000000000 are replayed after clear and so obey the digit caps, "1.234" becoming
   * "1.23"; larger or unparseable amounts are kept as text in INPUT_BEGING.
   */
  public void setInputBegin(String money) {
    try {
      if (Double.parseDouble(money) < 1000000000) {
        clear();
        for (int i = 0; i < money.length(); i++) {
          String str = money.substring(i, i + 1);
          NumberInputPanel.NumberButton btn = strToBtn(str);
          newInput(btn, false);
        }
        return;
      }
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }

    state = State.INPUT_BEGING;
    inputBegingMoney = money;
  }

  /**
   * The operator stack holds at most two entries, a lower level under a higher one, because each
   * push reduces while the operator beneath ranks equal or higher.
   */
  private static class Expression {
    Stack<Double> numberStack = new Stack();
    Stack<NumberInputPanel.NumberButton> operatorStack = new Stack();

    void clear() {
      numberStack.clear();
      operatorStack.clear();
    }

    void newInput(final NumberInputPanel.NumberButton operator) {
      operatorStack.push(operator);
      checkStackAfterPushOperator();
    }

    /**
     * Example: numbers [2, 3] with MULTIPLY, then ADD pushed, reduces to [6] and [ADD]; with ADD
     * then MULTIPLY both operators stay.
     */
    private void checkStackAfterPushOperator() {
      final NumberInputPanel.NumberButton oper = operatorStack.pop();
      if (operatorStack.isEmpty()) {
        operatorStack.push(oper);
      } else {
        final NumberInputPanel.NumberButton lastOper = operatorStack.pop();
        /*
         *比较优先级
         *如果当前的符号比上以的符号优先级高，则压入操作符到栈
         *否则进行一次计算在进行比较
         */
        final int lastLevel = getOperatorLevel(lastOper);
        final int curLevel = getOperatorLevel(oper);
        if (lastLevel < curLevel) {
          operatorStack.push(lastOper);
          operatorStack.push(oper);
        } else {
          Double num2 = numberStack.pop();
          Double num1 = numberStack.pop();
          Double result = calc(num1, num2, lastOper);
          operatorStack.push(oper);
          numberStack.push(result);
          checkStackAfterPushOperator();
        }
      }
    }

    private void debug(String str) {
      System.out.println(str + "operatorStack : " + operatorStack + " , numberStack :   "
          + numberStack);
    }

    /**
     * Division by zero, or an operator without a case, yields 0.
     */
    private Double calc(Double num1, Double num2, NumberInputPanel.NumberButton operator) {
      Double result = 0d;
      switch (operator) {
        case ADD : {
          result = num1 + num2;
          break;
        }
        case MINUS : {
          result = num1 - num2;
          break;
        }
        case MULTIPLY : {
          result = num1 * num2;
          break;
        }
        case DIVISION : {
          if (num2 != 0) {
            result = num1.doubleValue() / num2.doubleValue();
          }
          break;
        }
      }
      return result;
    }

    private int getOperatorLevel(NumberInputPanel.NumberButton operator) {
      int level = 0;
      switch (operator) {
        case MULTIPLY :
        case DIVISION :
          level = 2;
          break;
        case ADD :
        case MINUS :
          level = 1;
          break;
      }
      return level;
    }

    void newInput(double number) {
      numberStack.push(number);
      debug("after new number " + number + " ,");
    }

    /**
     * Evaluates without changing the stacks, relying on at most two pending operators: [2, 3] with
     * [ADD, MULTIPLY] and 4 gives 3*4=12, then 2+12=14, and the popped entries go back in order.
     */
    double getResult(double number) {
      double tmp;
      if (numberStack.isEmpty()) {
        tmp = number;
      } else {
        double num1 = numberStack.pop();
        NumberInputPanel.NumberButton operator1 = operatorStack.pop();
        tmp = calc(num1, number, operator1);
        if (numberStack.isEmpty()) {
          numberStack.push(num1);
          operatorStack.push(operator1);
        } else {
          double num2 = numberStack.pop();
          NumberInputPanel.NumberButton operator2 = operatorStack.pop();
          tmp = calc(num2, tmp, operator2);
          numberStack.push(num2);
          numberStack.push(num1);
          operatorStack.push(operator2);
          operatorStack.push(operator1);
        }
      }
      return tmp;
    }

  }

  private static class Number {
    boolean hasDot = false;
    private StringBuffer str = new StringBuffer();
    private int length = 0;
    private int lengthAfterDot = 0;

    void clear() {
      str = new StringBuffer();
      length = 0;
      lengthAfterDot = 0;
      hasDot = false;
    }

    /**
     * Non-NUMBER buttons are ignored. A dot is taken once; a lone "0" is replaced by the next
     * non-zero digit, a further 0 is ignored, and a dot gives "0.".
     */
    void input(NumberInputPanel.NumberButton btn) {
      if (btn.getType() == NumberInputPanel.ButtonType.NUMBER) {

        if (btn == NumberInputPanel.NumberButton.DOT) {
          if (!hasDot) {
            hasDot = true;
            str.append(".");
          }
        } else if ("0".equals(str.toString())) {
          if (btn == NumberInputPanel.NumberButton.N0) {

          } else {
            str = new StringBuffer();
            str.append(btn.toString());
          }
        } else if (hasDot) {
          if (lengthAfterDot < Calculator.LENGTH_AFTER_DOT) {
            lengthAfterDot++;
            str.append(btn.toString());
          }
        } else {
          if (length < Calculator.LENGTH_BEFORE_DOT) {
            length++;
            str.append(btn.toString());
          }
        }
      }
    }

    /**
     * Empty text or a lone "." gives 0.
     */
    private double toDouble() {
      double result = 0;
      try {
        result = Double.parseDouble(str.toString());
      } catch (NumberFormatException e) {}
      return result;
    }

    @Override
    public String toString() {
      return str.toString();
    }

  }

}
