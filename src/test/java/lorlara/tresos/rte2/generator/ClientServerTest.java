/*
 * Generates the RTE for client-server descriptions and checks the C code of the call, result and
 * server task bodies in Rte.c, plus declarations in the headers. Both generate overloads end in
 * the varargs form, which puts the shared component file first, appends the given files, runs
 * RteGenerator and asserts that no error was reported. body cuts one function or task out of Rte.c
 * using its head and the closing comment written after it, and regular expressions then check the
 * order of statements inside that slice. The tests cover a synchronous and an asynchronous call on
 * one ECU, calls with a timeout, and a call between two ECUs through the serializer and Com.
 */
package lorlara.tresos.rte2.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.rte2.HostInputs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * CalcClient_0 calls the operations of CalcServer_0, whose runnables run on Task_Srv: Add
 * synchronously, GetStatus asynchronously with its result fetched by the runnable the call-returns
 * event starts.
 */
public class ClientServerTest {

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  @Test
  public void callServedOnTaskReachesServerRunnableAndReturnsResult() throws Exception {
    final File out = generate();

    final String source = HostInputs.read(new File(out, "src/Rte.c"));
    // The head must match the generated signature exactly, spaces included, because body looks for
    // it followed by a newline and a brace.
    final String call = body(source, "FUNC(Std_ReturnType, RTE_CODE) Rte_Call_CalcClient_CalcCli_Add (uint16 a, uint16 b, "
        + "P2VAR(uint16, AUTOMATIC, AUTOMATIC) sum)");
    // The call first points the client instance at the data structure of CalcClient_0's Add call
    // point, then works through its request buffer.
    assertTrue(call, call.contains("Rte_Client_Instance = &Rte_ClientDataStructure_CalcClient_0_CalcCli_Add_0;"));
    // The backreference \1 requires the same server queue name for both the queue and its tail
    // index. [^}]* keeps the match within one brace block.
    assertTrue(call, Pattern.compile("Rte_Client_Instance->requestBuffer->a = a;\\s*Rte_Client_Instance->requestBuffer->b = b;[^}]*"
        + "(Rte_ServerQueue_\\w+)\\.queue\\[\\1\\.tail\\] = \\*Rte_Client_Instance->requestBuffer;").matcher(call).find());
    // Only whitespace may separate the call of Rte_SetEvent_OIE_ from copying sum and rteStatus
    // out of the request buffer.
    assertTrue(call, Pattern.compile("Rte_SetEvent_OIE_\\w+\\(\\);\\s*\\*sum = Rte_Client_Instance->requestBuffer->sum;"
        + "\\s*Rte_Status = Rte_Client_Instance->requestBuffer->rteStatus;").matcher(call).find());
    // The client data structure is initialised with 0U and the address of its own request buffer.
    assertTrue(source, Pattern.compile("Rte_ClientDataStructure_CalcClient_0_CalcCli_Add_0 = \\{\\s*0U,"
        + "\\s*&Rte_ClientRequestBuffer_CalcClient_0_CalcCli_Add_0\\s*\\};").matcher(source).find());
    final String serverTask = body(source, "TASK(Task_Srv)");
    // The server task stores the server's return value in rteStatus, marks the request finished,
    // and copies the whole request back into the client's buffer.
    assertTrue(serverTask, Pattern.compile("Rte_ClientRequest.rteStatus = CalcServer_Add\\(Rte_ClientRequest.a, Rte_ClientRequest.b, "
        + "&Rte_ClientRequest.sum\\);[^}]*\\{\\s*Rte_ClientRequest.rteState = RTE_CLIENT_REQUEST_FINISHED;"
        + "\\s*Rte_ClientRequestBuffer_CalcClient_0_CalcCli_Add_0 = Rte_ClientRequest;").matcher(serverTask).find());
    assertTrue(HostInputs.read(new File(out, "include/Rte_CalcServer.h"))
        .contains("FUNC(Std_ReturnType, RTE_CODE) CalcServer_Add (uint16 a, uint16 b, P2VAR(uint16, AUTOMATIC, AUTOMATIC) sum);"));
    final String types = HostInputs.read(new File(out, "include/Rte_Type.h"));
    assertTrue(types, Pattern.compile("P2VAR\\(Rte_ServerQueue_\\w+_RequestType, TYPEDEF, AUTOMATIC\\) requestBuffer;"
        + "\\s*\\} Rte_ClientDataStructureType_CalcClient_0_CalcCli_Add;").matcher(types).find());
  }

  @Test
  public void asynchronousCallReturnsResultAndStartsResultRunnable() throws Exception {
    final File out = generate();

    final String source = HostInputs.read(new File(out, "src/Rte.c"));
    final String call = body(source, "FUNC(Std_ReturnType, RTE_CODE) Rte_Call_CalcClient_CalcCli_GetStatus (uint8 channel)");
    // The asynchronous call queues the request and then marks it pending.
    assertTrue(call, Pattern.compile("Rte_Client_Instance->requestBuffer->channel = channel;[^}]*"
        + "\\.queue\\[\\w+\\.tail\\] = \\*Rte_Client_Instance->requestBuffer;[^}]*"
        + "Rte_Client_Instance->requestBuffer->rteState = RTE_CLIENT_REQUEST_PENDING;").matcher(call).find());
    final String result = body(source, "FUNC(Std_ReturnType, RTE_CODE) Rte_Result_CalcClient_CalcCli_GetStatus "
        + "(P2VAR(uint8, AUTOMATIC, AUTOMATIC) status)");
    // The result function copies status only when the request is finished, and then sets it back
    // to READY.
    assertTrue(result, Pattern.compile("if \\(Rte_Client_Instance->requestBuffer->rteState == RTE_CLIENT_REQUEST_FINISHED\\)[^}]*"
        + "\\*status = Rte_Client_Instance->requestBuffer->status;\\s*"
        + "Rte_Client_Instance->requestBuffer->rteState = RTE_CLIENT_REQUEST_READY;").matcher(result).find());
    final String serverTask = body(source, "TASK(Task_Srv)");
    // Group 1 captures the name of the ASCRE event that the server task sets after Rte_IntUnlock.
    // The client task and Rte_Intern.h are then checked against that same name, so all three
    // places must agree.
    final Matcher served = Pattern.compile("CalcServer_GetStatus\\(Rte_ClientRequest.channel, &Rte_ClientRequest.status\\);[^}]*"
        + "Rte_ClientRequestBuffer_CalcClient_0_CalcCli_GetStatus_0 = Rte_ClientRequest;\\s*\\}\\s*Rte_IntUnlock\\(\\);"
        + "\\s*if \\(Rte_ClientRequest.rteState == RTE_CLIENT_REQUEST_FINISHED\\)\\s*\\{\\s*Rte_SetEvent_(ASCRE_\\w+)\\(\\);")
        .matcher(serverTask);
    assertTrue(serverTask, served.find());
    final String clientTask = body(source, "TASK(Task_10ms)");
    // The text is compared exactly, including the newline and the six-space indent of the
    // generated block.
    assertTrue(clientTask, clientTask.contains("if ((Rte_CurrentEvent & Rte_OSTriggerExecutableEvent_Task_10ms_" + served.group(1)
        + ") != 0U)\n      {\n        CalcClient_StatusDone();"));
    assertTrue(HostInputs.read(new File(out, "include/Rte_Intern.h"))
        .contains("(void)SetEvent(Task_10ms, Rte_OSTriggerExecutableEvent_Task_10ms_" + served.group(1) + ");"));
  }

  @Test
  public void callWithTimeoutWaitsOnTimeoutAlarmAndReportsTimeout() throws Exception {
    // Task_Srv (priority 5) below the waiting client, 0.01 s TIMEOUT on both call points.
    final File out = generate(HostInputs.write(m_tmp.getRoot(), "Ecuc.arxml", HostInputs.replace(HostInputs.read(
        new File(getClass().getResource("ClientServerEcuc.arxml").toURI())), "<VALUE>20</VALUE>", "<VALUE>5</VALUE>")),
        HostInputs.write(m_tmp.getRoot(), "Cs.arxml", HostInputs.replace(HostInputs.read(
        new File(getClass().getResource("ClientServer.arxml").toURI())), "<TIMEOUT>0</TIMEOUT>", "<TIMEOUT>0.01</TIMEOUT>")));

    final String source = HostInputs.read(new File(out, "src/Rte.c"));
    final String call = body(source, "FUNC(Std_ReturnType, RTE_CODE) Rte_Call_CalcClient_CalcCli_Add (uint16 a, uint16 b, "
        + "P2VAR(uint16, AUTOMATIC, AUTOMATIC) sum)");
    // RTE_NS_TO_TICKS(10000000) is the 0.01 s TIMEOUT, since 0.01 s is 10,000,000 ns. The call
    // clears both events, starts the timeout alarm, waits on either event, and cancels the alarm
    // once the wait returns.
    assertTrue(call, Pattern.compile("\\(void\\)ClearEvent\\(Rte_ResolveWaitPointEvent \\| Rte_TimeoutEvent\\);\\s*/\\* setup alarm \\*/"
        + "\\s*\\(void\\)SetRelAlarm\\(Rte_TimeoutAlarm_Task_10ms, RTE_NS_TO_TICKS\\(10000000\\), 0U\\);[^}]*"
        + "Rte_WaitGetClearEvent\\([^;]*\\| Rte_TimeoutEvent, &Rte_CurrentEvent, Task_10ms\\);"
        + "\\s*\\(void\\)CancelAlarm\\(Rte_TimeoutAlarm_Task_10ms\\);").matcher(call).find());
    // Waking on the timeout event gives RTE_E_TIMEOUT.
    assertTrue(call, Pattern.compile("else if \\(\\(Rte_CurrentEvent & Rte_TimeoutEvent\\) != 0U\\)\\s*\\{[^}]*"
        + "Rte_Status = RTE_E_TIMEOUT;").matcher(call).find());
    final String asyncCall = body(source, "FUNC(Std_ReturnType, RTE_CODE) Rte_Call_CalcClient_CalcCli_GetStatus (uint8 channel)");
    // The asynchronous call stores the Counter_1ms value in the client timestamp and arms an alarm
    // named after its ASCRE event with the same limit.
    assertTrue(asyncCall, Pattern.compile("\\(void\\)GetCounterValue\\(Counter_1ms, &Rte_Client_Instance->timestamp\\);[^}]*"
        + "\\(void\\)SetRelAlarm\\(Rte_TimeoutAlarm_ASCRE_\\w+, RTE_NS_TO_TICKS\\(10000000\\), 0U\\);").matcher(asyncCall).find());
    final String result = body(source, "FUNC(Std_ReturnType, RTE_CODE) Rte_Result_CalcClient_CalcCli_GetStatus "
        + "(P2VAR(uint8, AUTOMATIC, AUTOMATIC) status)");
    // The result function starts from that stored timestamp and reports RTE_E_TIMEOUT once the
    // elapsed ticks reach the 10,000,000 ns limit.
    assertTrue(result, Pattern.compile("TickType Rte_Local_TimeStamp = Rte_Client_Instance->timestamp;[^}]*"
        + "\\(Rte_ElapsedTicks >= RTE_NS_TO_TICKS\\(10000000\\)\\)\\)\\s*\\{[^}]*Rte_Status = RTE_E_TIMEOUT;").matcher(result).find());
    // TickType appears in the generated result code, and Rte_Type.h must include Os.h.
    assertTrue(HostInputs.read(new File(out, "include/Rte_Type.h")).contains("#include \"Os.h\""));
  }

  @Test
  public void callBetweenEcusIsSerializedSentAndAnswered() throws Exception {
    // Each ECU has three inputs: the ECUC file, the component descriptions and a system
    // description. Each run writes into a new temporary folder of its own.
    final File out = generate(new File(getClass().getResource("ClientServerComEcuc.arxml").toURI()),
        new File(getClass().getResource("ClientServerCom.arxml").toURI()), new File(getClass().getResource("ClientServerComSystem.arxml").toURI()));

    final String source = HostInputs.read(new File(out, "src/Rte.c"));
    final String call = body(source, "FUNC(Std_ReturnType, RTE_CODE) Rte_Call_RemCli_CalcCli_Add (uint16 a, uint16 b, "
        + "P2VAR(uint16, AUTOMATIC, AUTOMATIC) sum)");
    // The remote call saves its client instance in a current pointer and fills the transaction
    // handle with client id 0 and the call's sequence counter. It then serializes a and b and
    // sends the buffer, captured as group 1, on the request signal.
    assertTrue(call, Pattern.compile("Rte_CurrentCDSPtr_RemCli_0_CalcCli_Add = Rte_Client_Instance;[^}]*"
        + "Rte_TransactionHandle.clientId = 0U;\\s*Rte_TransactionHandle.sequenceCounter = Rte_SequenceCounter_RemCli_0_CalcCli_Add;[^}]*"
        + "SomeIpXf_Xf_CliAddReq\\(&Rte_TransactionHandle, (\\w+), &\\w+, a, b\\);[\\s\\S]*?"
        + "Com_SendSignal\\(ComConf_ComSignal_Sig_CliAddReq, \\1\\)").matcher(call).find());
    // After the wait, sum and rteStatus are read from the request buffer, as in the local call.
    assertTrue(call, Pattern.compile("Rte_WaitGetClearEvent\\([^;]*\\);[\\s\\S]*?/\\* server is finished \\*/"
        + "\\s*\\*sum = Rte_Client_Instance->requestBuffer->sum;\\s*Rte_Status = Rte_Client_Instance->requestBuffer->rteStatus;")
        .matcher(call).find());
    // A response is accepted only when its handle matches client 0 and the current sequence
    // counter. The sum is then stored through the saved current pointer.
    assertTrue(source, Pattern.compile("\\(Rte_TransactionHandle.clientId == 0U\\) && \\(Rte_TransactionHandle.sequenceCounter == "
        + "Rte_SequenceCounter_RemCli_0_CalcCli_Add\\)\\)\\)\\)\\s*\\{[^}]*Rte_CurrentCDSPtr_RemCli_0_CalcCli_Add->requestBuffer->sum = sum;")
        .matcher(source).find());
    final String asyncCall = body(source, "FUNC(Std_ReturnType, RTE_CODE) Rte_Call_RemCli_CalcCli_GetStatus (uint8 channel)");
    assertTrue(asyncCall, Pattern.compile("SomeIpXf_Xf_CliStatReq\\(&Rte_TransactionHandle, (\\w+), &\\w+, channel\\);[\\s\\S]*?"
        + "Com_SendSignal\\(ComConf_ComSignal_Sig_CliStatReq, \\1\\)").matcher(asyncCall).find());

    // the server side on the other ECU
    final File srvOut = generate(new File(getClass().getResource("ClientServerComSrvEcuc.arxml").toURI()),
        new File(getClass().getResource("ClientServerComSrv.arxml").toURI()), new File(getClass().getResource("ClientServerComSrvSystem.arxml").toURI()));
    final String serverTask = body(HostInputs.read(new File(srvOut, "src/Rte.c")), "TASK(Task_Srv)");
    // The server on the other ECU serializes the status and sum after calling RemSrv_Add, and
    // sends the same buffer on the response signal.
    assertTrue(serverTask, Pattern.compile("RemSrv_Add\\(Rte_ClientRequest.a, Rte_ClientRequest.b, &Rte_ClientRequest.sum\\);[\\s\\S]*?"
        + "SomeIpXf_Xf_SrvAddRes\\(&Rte_TransactionHandle, (\\w+), &\\w+, Rte_ClientRequest.rteStatus, Rte_ClientRequest.sum\\);[\\s\\S]*?"
        + "Com_SendSignal\\(ComConf_ComSignal_Sig_SrvAddRes, \\1\\)").matcher(serverTask).find());
  }

  /** @return the output folder of the generation, which reported no error */
  private File generate() throws Exception {
    return generate(new File(getClass().getResource("ClientServerEcuc.arxml").toURI()),
        new File(getClass().getResource("ClientServer.arxml").toURI()));
  }

  /** @return the output folder of the generation of the ECUC and description files, which reported no error */
  private File generate(final File ecuc, final File... cs) throws Exception {
    // newFolder without a name gives a unique folder, so one test can generate twice.
    final File out = m_tmp.newFolder();
    // The shared component file goes first and the given files follow in order. For example, two
    // files in cs give an array of three.
    final File[] swcs = new File[cs.length + 1];
    swcs[0] = HostInputs.resource(HostInputs.SWC);
    System.arraycopy(cs, 0, swcs, 1, cs.length);
    final CodeGeneratorContext context = HostInputs.context(out, ecuc, swcs);
    new RteGenerator().generate(context);
    assertEquals(Collections.emptyList(), HostInputs.errors(context.getMessages()));
    return out;
  }

  /** @return the definition of the function that starts with the head, up to its closing comment */
  private static String body(final String source, final String head) {
    // Requiring a newline and a brace right after the head skips any mention of the head that does
    // not open a body.
    final int start = source.indexOf(head + "\n{");
    assertTrue("missing: " + head, start >= 0);
    // The end marker is searched from start on, so the same comment belonging to an earlier
    // definition is not matched. If the marker is absent, indexOf gives -1 and substring throws.
    return source.substring(start, source.indexOf("} /* " + head + " */", start));
  }
}
