/*
 * Runnable base whose run(Object...) stores its arguments and then calls run(), so subclasses read
 * them through getArgs; getArgCount reports 0 until arguments are set.
 */
package de.dorvoria.baitboatremotev3.Helper.Comperator;

public abstract class RunnableWithArg implements Runnable {
    Object[] m_args;
    public void run(Object... args) {
        this.setArgs(args);
        this.run();
    }
    public void setArgs( Object... args ){
        this.m_args = args;
    }
    public int getArgCount(){
        if( m_args == null )
            return 0;
        return m_args.length;
    }

    public Object[] getArgs(){
        return this.m_args;
    }
}
