/*
 * Base for units of work: the constructor keeps the arguments and runTask computes the result.
 */
package leo.utils.task;

public abstract class Task {

    Object[] input;

    public Task(Object... input) {
        this.input = input;
    }

    protected Object[] getInput() {
        return input;
    }

    public abstract Object runTask();

}
